/*
 * Holds a version number with two string lists, lock and unlock.
 */
package com.velnoza.yisou.bean

data class Forbidden(val version: Int, val lock: List<String>, val unlock: List<String>) {
}
