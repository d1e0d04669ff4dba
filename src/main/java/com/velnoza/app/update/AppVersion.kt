/*
 * Carries one update offer: target version code, message, dialog flags and download links.
 */
package com.velnoza.app.update

data class AppVersion(
    val version: Int,
    val appVersionCode: Int,
    val content: String,
    val showDialog: Boolean,
    val forceUpdate: Boolean,
    val cancelable: Boolean,
    val webUrl: String,
    val apkUrl: String
)
