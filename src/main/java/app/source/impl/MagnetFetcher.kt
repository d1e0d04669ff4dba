package app.source.impl

/**
 * Marker for magnet sources; SearchEngine only instantiates the registered class.
 */
interface MagnetFetcher
