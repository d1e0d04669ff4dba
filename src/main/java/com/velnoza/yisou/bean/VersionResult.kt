/*
 * Describes an available version through its code, text, URL, and dialog and force-update flags.
 */
package com.velnoza.yisou.bean

data class VersionResult(
    val versionCode: Int,
    val text: String,
    val showDialog: Boolean,
    val forceUpdate: Boolean,
    val url: String
)
