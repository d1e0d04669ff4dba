/*
 * A shared () -> Unit callback object whose invoke does nothing.
 */
package app.webview

internal object NoopAction:()->Unit{
    override fun invoke() = Unit
}
