/*
 * Integer ID constants, with 0 for UNDEFINED and 1 for PANDUODUO.
 */
package com.velnoza.yisou.bean

/**
 * 网盘ID
 **/
object CloudID {
    const val UNDEFINED = 0
    const val PANDUODUO = 1
}
