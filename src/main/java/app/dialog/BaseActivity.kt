/*
 * Sets up a toolbar as the support action bar every time a content view is set, and tracks one
 * loading dialog. setupToolbar reads the subclass hooks for toolbar, title, color and navigation
 * click, so these hooks must work once the layout exists. Back presses go first to the last
 * fragment if it is a BaseFragment, and onDestroy dismisses any loading dialog still tracked.
 */
package app.dialog

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.core.R
import app.core.ext.dpToPx
import app.core.ext.showDialog

/**
 * 基础Activity
 */
abstract class BaseActivity : AppCompatActivity() {
    var toolbar: Toolbar? = null
    private var progressDialog: LoadingDialog? = null

    override fun setContentView(@LayoutRes layoutResID: Int) {
        super.setContentView(layoutResID)
        setupToolbar()
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        setupToolbar()
    }

    override fun setContentView(view: View) {
        super.setContentView(view)
        setupToolbar()
    }

    /**
     * Returning 0 makes setupToolbar drop the navigation icon and give the title a 15dp start
     * margin instead.
     */
    open fun getNavigationIconTint(): Int = Color.WHITE

    /**
     * 是否使用浅色状态栏
     * @return true如果使用
     */
    open fun usesLightStatusBar(): Boolean = false

    /**
     * 在该方法中setSupportActionBar并提供默认的样式处理
     */
    fun setupToolbar() {
        toolbar = findToolbar()
        toolbar?.let { tb ->
            getTitleRes().takeIf { it != 0 }?.let { titleRes ->
                tb.title = getString(titleRes)
            }

            tb.setBackgroundColor(getToolbarColor())

            // A nonzero tint loads the back arrow and tints it; for 0 the elvis branch runs and
            // clears the icon.
            getNavigationIconTint().takeIf { it != 0 }?.let { color ->
                val icon = ContextCompat.getDrawable(this, R.drawable.velnoza_arrow_back)
                icon?.setTint(color)
                tb.navigationIcon = icon
            } ?: run {
                tb.navigationIcon = null
                tb.titleMarginStart = tb.resources.dpToPx(15F)
            }
        }

        setSupportActionBar(toolbar)

        toolbar?.setNavigationOnClickListener { onNavigationClick() }

        if (usesLightStatusBar()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Assigning replaces every other system UI flag on the decor view; below API M no
                // light status bar is set.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }

    }

    /**
     * 返回应该被setSupportActionBar的toolbar
     */
    abstract fun findToolbar(): Toolbar?

    /**
     * 应该显示的标题
     */
    @StringRes
    abstract fun getTitleRes(): Int

    /**
     * Toolbar要使用的颜色
     */
    @ColorInt
    abstract fun getToolbarColor(): Int

    /**
     * 点击返回箭头后的处理
     */
    abstract fun onNavigationClick()

    override fun onBackPressed() {
        // Only the last fragment in the manager's list is offered the press, and the default back
        // handling runs afterwards in every case.
        val fragments = supportFragmentManager.fragments
        if (fragments.isNotEmpty()) {
            val frag = fragments.last()
            if (frag is BaseFragment) {
                frag.handleBackPress()
            }
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissProgress()
    }

    /**
     * 显示进度对话框，支持子类覆写并指定样式
     * @param msg    对话框消息
     * @param color  进度图标的着色
     * @param cancelable 是否可以消除，默认true
     * @return 对话框实例
     */
    open fun showProgressDialog(msg: String = getString(R.string.velnoza_loading), color: Int = -1, cancelable: Boolean = true): LoadingDialog {
        // Dismissing first keeps at most one loading dialog tracked; a color of -1 is passed to
        // LoadingDialog unchanged.
        dismissProgress()

        val fragment = LoadingDialog.newInstance(msg, color, cancelable)
        fragment.showDialog(supportFragmentManager)
        progressDialog = fragment
        return fragment
    }

    /**
     * 关闭进度条
     */
    open fun dismissProgress() {
        progressDialog?.run {
            // A null fragmentManager means the dialog is not attached, so it is not dismissed, but
            // the reference is cleared either way; dismissAllowingStateLoss lets this run after
            // state is saved, as in onDestroy.
            if (this.fragmentManager != null) {
                dismissAllowingStateLoss()
            }
            progressDialog = null
        }

    }
}
