/*
 * Carries a numeric error code and an optional message; two instances are equal and hash alike
 * only when both code and message match, and toString shows both.
 */
package d.a.b.error

class YiSouException(val errorCode: Int, val msg: String = "") : Exception() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is YiSouException) return false

        if (errorCode != other.errorCode) return false
        if (msg != other.msg) return false

        return true
    }

    override fun hashCode(): Int {
        var result = errorCode
        result = 31 * result + msg.hashCode()
        return result
    }

    override fun toString(): String {
        return "YiSouException(code=$errorCode, msg=$msg)"
    }

}
