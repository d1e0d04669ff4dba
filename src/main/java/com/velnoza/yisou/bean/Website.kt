/*
 * Wraps a single web URL string in its own type.
 */
package com.velnoza.yisou.bean

data class Website(
    val webUrl: String
)
