/*
 * Implements MagnetFetcher with an empty body, adding no members of its own.
 */
package app.source.impl

class SourceRepository : MagnetFetcher {

}
