/*
 * Another shared () -> Unit callback object whose invoke does nothing.
 */
package app.webview

internal object NoopActionAlt:()->Unit{
    override fun invoke() = Unit
}
