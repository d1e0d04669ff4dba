/*
 * Bundles a version number with lists of cloud and magnet sources.
 */
package com.velnoza.yisou.bean

data class SourceVersion(
    val version: Int,
    val cloudSource: List<CloudSource>,
    val magnetSource: List<MagnetSource>
)
