package com.velnoza.yisou

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.ui.AppHolder
import com.google.gson.Gson
import com.velnoza.yisou.main.MainActivity
import d.a.b.update.UpdateChecker
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileReader

/**
 * The README's start command (`mvn test -Dtest=StartApp`, left out of the plain test run): the build
 * starts the stub servers, Robolectric creates YiSouApp as the host would, then MainActivity; the
 * first-launch notice is accepted with its button. Prints the texts on screen, writes
 * target/screen.png, and fails unless the home tab shows the hot searches of the stub's app_info.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class StartApp {

    private fun waitFor(seconds: Int, check: () -> Boolean): Boolean {
        repeat(seconds * 10) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return true
            Thread.sleep(100)
        }
        return check()
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun start() {
        // the config check YiSouApp.onCreate started against the stub's app_info
        waitFor(20) { !UpdateChecker.isChecking.get() }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val notice = activity.supportFragmentManager.findFragmentByTag("notice") as DialogFragment?
        (notice?.dialog as AlertDialog?)?.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
        println("YiSouApp started; channel ${AppHolder.app.channel}; notice ${if (notice == null) "accepted before" else "accepted"}")

        val hot = Gson().fromJson(FileReader("stubs/data.json"), Map::class.java)
            .let { ((it["appInfo"] as Map<*, *>)["hot"] as Map<*, *>)["list"] as List<*> }
        val root = activity.window.decorView.rootView
        val shown = waitFor(20) { texts(root).containsAll(hot) }
        println("---- texts on screen ----")
        texts(root).forEach { println(it) }
        ShadowToast.getTextOfLatestToast()?.let { println("latest of ${ShadowToast.shownToastCount()} toasts: $it") }

        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen written to target/screen.png (${root.width}x${root.height})")
        if (!shown) throw AssertionError("the home tab does not show the stub's hot searches $hot")
        println("home tab shows the stub's hot searches $hot")
    }
}
