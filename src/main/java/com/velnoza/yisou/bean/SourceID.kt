/*
 * Integer IDs for result sources, with 0 reserved for UNDEFINED.
 */
package com.velnoza.yisou.bean

object SourceID {
    const val UNDEFINED = 0
    const val PANDUODUO = 1
    const val PANSOU = 2
    const val CILIBULUO = 3
}
