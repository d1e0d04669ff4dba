/*
 * Pairs a version number with a string list, compared by value.
 */
package com.velnoza.yisou.bean

data class HotSearchVersion(val version: Int, val list: List<String>) {
}
