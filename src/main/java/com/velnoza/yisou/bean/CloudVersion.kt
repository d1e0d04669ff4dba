/*
 * Pairs a version number with a list of CloudSource entries.
 */
package com.velnoza.yisou.bean

data class CloudVersion(val version: Int, val list: List<CloudSource>) {
}
