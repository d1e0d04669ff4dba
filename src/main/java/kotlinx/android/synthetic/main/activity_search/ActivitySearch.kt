/*
 * Typed lookups for search-screen views. Each access calls findViewById again, so keep the result
 * where a view is used repeatedly.
 */
package kotlinx.android.synthetic.main.activity_search

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import com.velnoza.yisou.R
import com.velnoza.yisou.common.SearchItemsLayout
import com.velnoza.yisou.search.LabelLayout

/**
 * activity_search 中的视图（代替已不可用的 synthetic 视图插件）
 */
val Activity.editText: EditText get() = findViewById(R.id.editText)
/**
 * The declared type acts as a cast, so a different view class or a missing id fails when the
 * property is read.
 */
val Activity.search: View get() = findViewById(R.id.search)
val Activity.cancel: View get() = findViewById(R.id.cancel)
val Activity.delete: ImageView get() = findViewById(R.id.delete)
val Activity.historyBox: SearchItemsLayout get() = findViewById(R.id.historyBox)
val Activity.labelBox: LabelLayout get() = findViewById(R.id.labelBox)
val Activity.labelLayout: HorizontalScrollView get() = findViewById(R.id.labelLayout)
