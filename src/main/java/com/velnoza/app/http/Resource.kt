/*
 * Wraps a payload with a Status whose integer code separates success from several HTTP and JSON
 * failure kinds; only code 1 counts as successful.
 */
package com.velnoza.app.http

data class Resource<T>(val status: Status, val t: T) {

    fun successful(): Boolean = status.code == Status.SUCCESSFUL

    data class Status(val code: Int, val msg: String = "") {
        companion object {
            const val SUCCESSFUL: Int = 1
            const val HTTP_RESPONSE_NULL: Int = 2
            const val HTTP_IO_EXCEPTION: Int = 3
            const val HTTP_ILLEGAL_STATE: Int = 4
            const val JSON_SYNTAX_ERROR: Int = 5
        }
    }
}
