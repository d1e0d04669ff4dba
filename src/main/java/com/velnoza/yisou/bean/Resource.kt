/*
 * Wraps a value of any type with a status, and only the status code SUCCESS marks a result as
 * successful.
 */
package com.velnoza.yisou.bean

data class Resource<out T>(val status: Status, val t: T) {

    fun successful(): Boolean {
        return  status.code  == Status.SUCCESS
    }

    data class Status(val code: Int, val msg: String = "") {
        companion object {
            const val SUCCESS = 1
        }
    }

    companion object {

        /**
         * Sets an empty msg, and passing code 1 here would still make the result read as
         * successful.
         */
        fun <T> error(code: Int, t: T): Resource<T> {
            return Resource(Status(code, ""), t)
        }

        fun <T> success(t: T): Resource<T> {
            return Resource(Status(Status.SUCCESS), t)
        }
    }
}
