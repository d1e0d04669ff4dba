/*
 * Implements SourceApi, which declares nothing, so the body stays empty.
 */
package app.source.api

class SourceApiImpl: SourceApi {

}
