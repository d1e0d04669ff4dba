package app.search

import android.content.Context
import k.b.k.v

fun showToast(context: Context?, text: String?) = v.a(context, text)
