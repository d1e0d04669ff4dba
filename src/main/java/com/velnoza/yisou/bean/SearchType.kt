/*
 * Numbers the search categories from 0 to 6, and internal keeps them visible only within this
 * module.
 */
package com.velnoza.yisou.bean

object SearchType {

    internal const val VIDEO = 0
    internal const val IMAGE = 1
    internal const val MUSIC = 2
    internal const val FICTION = 3
    internal const val APPLICATION = 4
    internal const val DOCUMENT = 5
    internal const val TORRENT = 6

}
