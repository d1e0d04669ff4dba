/*
 * Declares no members; SourceApiImpl implements it with an empty body.
 */
package app.source.api

interface SourceApi {
}
