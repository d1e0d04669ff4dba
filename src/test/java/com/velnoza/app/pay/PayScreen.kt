package com.velnoza.app.pay

import android.app.Activity
import android.view.View
import app.core.AppRuntime
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** Test helpers for the feedback and pay screens: waiting on the main looper, toasts, what the stub kept. */
object PayScreen {
    fun text(resId: Int, vararg args: Any): String = RuntimeEnvironment.getApplication().getString(resId, *args)

    fun waitFor(check: () -> Boolean) = app.search.SearchScreen.waitFor(check)

    /** Clicks [id] and returns the text of the toast that follows. */
    fun clickForToast(activity: Activity, id: Int): String {
        val shown = ShadowToast.shownToastCount()
        activity.findViewById<View>(id).performClick()
        waitFor { ShadowToast.shownToastCount() > shown }
        return ShadowToast.getTextOfLatestToast().toString()
    }

    /** What the stub kept for this user at [url] (a GET on a POST path lists it). */
    fun kept(url: String): JSONArray {
        val request = Request.Builder().url("$url?user_id=${AppRuntime.userId}").build()
        val body = OkHttpClient().newCall(request).execute().body()!!.string()
        return org.json.JSONObject(body).getJSONArray("t")
    }

    fun keptFields(url: String, field: String): List<String> =
        kept(url).let { list -> (0 until list.length()).map { list.getJSONObject(it).optString(field) } }
}
