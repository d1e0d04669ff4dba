/*
 * Wraps one string list; as a plain class it compares by identity.
 */
package com.velnoza.yisou.bean

class Hot(val list: List<String>) {
}
