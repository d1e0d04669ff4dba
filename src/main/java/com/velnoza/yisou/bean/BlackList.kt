/*
 * Pairs a version number with a string list, compared by identity.
 */
package com.velnoza.yisou.bean

class BlackList(val version: Int, val list: List<String>) {

}
