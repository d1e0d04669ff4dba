/*
 * Forwards a context-first toast to AppUtils, which skips null arguments.
 */
package app.search

import android.content.Context
import k.b.k.AppUtils

fun showToast(context: Context?, text: String?) = AppUtils.toast(context, text)
