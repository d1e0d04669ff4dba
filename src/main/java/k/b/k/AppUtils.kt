/*
 * Static helpers that the extension functions in app.core and search forward to; @JvmStatic lets
 * Java call them without INSTANCE. Main-thread posts share one Handler on the main Looper, and
 * page downloads share one OkHttpClient; both are built when the object is first used. fetchPage
 * blocks on the network, and parseHtml turns text such as its result into a Jsoup Document.
 */
package k.b.k

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.core.AppRuntime
import d.a.b.error.YiSouException
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import java.io.IOException

/**
 * 程序的工具方法：dp 转 px、状态栏高度、Toast、显示对话框、抓取网页、解析 HTML、切到主线程、
 * 应用是否安装、调试日志、按钮背景。app.core.ext / app.core.shared 的同名工具都调用这里。
 */
object AppUtils {

    private val mainHandler = Handler(Looper.getMainLooper())

    private val pageClient = OkHttpClient()

    /**
     * dp 转 px
     */
    @JvmStatic
    fun dpToPx(resources: Resources, dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()

    /**
     * 状态栏高度，没有时为 0
     */
    @JvmStatic
    fun statusBarHeight(resources: Resources): Int {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the platform has no such dimen, and the id > 0 check maps
        // that case to 0.
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    /**
     * 显示对话框；最后一个参数不起作用
     */
    @JvmStatic
    fun showDialog(dialog: DialogFragment, manager: FragmentManager, tag: String?, flags: Int) {
        dialog.show(manager, tag)
    }

    @JvmStatic
    fun toast(context: Context?, text: String?) {
        // A null context or null text shows nothing instead of failing.
        if (context == null || text == null) return
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun toast(text: String?, context: Context?) = toast(context, text)

    /**
     * fragment.context is null once the fragment is detached, and the Int overload then shows
     * nothing.
     */
    @JvmStatic
    fun toast(fragment: Fragment, resId: Int) = toast(fragment.context, resId)

    @JvmStatic
    fun toast(context: Context?, resId: Int) {
        if (context == null) return
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }

    /**
     * 调试日志
     */
    @JvmStatic
    fun log(msg: String, tr: Throwable?) {
        Log.d("velnoza", msg, tr)
    }

    /**
     * 发送前的文本
     */
    @JvmStatic
    fun prepareText(text: String): String = text

    @JvmStatic
    fun isAppInstalled(context: Context, packageName: String): Boolean = try {
        // getPackageInfo throws NameNotFoundException for an unknown package, so reaching this
        // line means the package exists.
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /**
     * 按钮背景：主题色，按下时为深色
     */
    @JvmStatic
    fun buttonBackground(context: Context): Drawable {
        // One corner radius serves both states. At density 2.625, 4dp is 10.5 px, which dpToPx
        // truncates to 10.
        val radius = dpToPx(context.resources, 4f).toFloat()
        return StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), GradientDrawable().apply {
                setColor(AppRuntime.colorPrimaryDark)
                cornerRadius = radius
            })
            // The empty state set matches every state, so it must come after the pressed entry,
            // because StateListDrawable uses the first match.
            addState(intArrayOf(), GradientDrawable().apply {
                setColor(AppRuntime.colorPrimary)
                cornerRadius = radius
            })
        }
    }

    /**
     * 在主线程执行
     */
    @JvmStatic
    fun runOnMainThread(action: () -> Unit) {
        // post queues the action even on the main thread, so it always runs after the current
        // work, never inline.
        mainHandler.post(action)
    }

    /**
     * GET 一个网页，返回其文本；网络失败时抛出 YiSouException(1001)。第二、三个参数不起作用
     */
    @JvmStatic
    fun fetchPage(url: String, charset: String?, flags: Int): String {
        try {
            // execute() blocks the calling thread, and use closes the response. A non-2xx status
            // still returns its body, and a missing body gives an empty string.
            pageClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                return response.body()?.string() ?: ""
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // Only IOException is converted; its message, or an empty string, is carried over.
            throw YiSouException(1001, e.message ?: "")
        }
    }

    @JvmStatic
    fun parseHtml(html: String): Document = Jsoup.parse(html)
}
