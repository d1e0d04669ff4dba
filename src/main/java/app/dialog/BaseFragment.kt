/*
 * Inflates its layout from getLayoutRes and sets up its toolbar's back arrow, whose click is
 * handled by FragmentBackClickListener using backStackName. Loading dialogs are shown and
 * dismissed through the host activity only when that host is a BaseActivity.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.core.R

/**
 * 基础Fragment
 * 支持返回按钮处理
 */
abstract class BaseFragment : Fragment() {

    /**
     * An empty name makes the back click remove this fragment directly instead of popping the back
     * stack.
     */
    var backStackName = "" //返回按钮到这里

    var toolbar: Toolbar? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without attaching; the fragment manager adds the view to the container.
        return inflater.inflate(getLayoutRes(), container, false)
    }

    @LayoutRes
    abstract fun getLayoutRes(): Int

    /**
     * 处理返回点击
     * @return true如果拦截了点击
     */
    open fun handleBackPress(): Boolean = false


    abstract fun findToolbar(): Toolbar?

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        toolbar = findToolbar()
        toolbar?.apply {
            if (showBackButton()) {
                setNavigationIcon(R.drawable.velnoza_arrow_back)
            } else {
                navigationIcon = null
            }

            // The click listener is set even when the arrow is hidden.
            setNavigationOnClickListener(FragmentBackClickListener(this@BaseFragment))
        }
    }

    open fun showBackButton(): Boolean {
        return true
    }

    /**
     * 显示进度对话框
     */
    fun showProgress(msg: String = getString(R.string.velnoza_loading)) {
        val act = activity
        // Does nothing when the host is not a BaseActivity.
        if (act is BaseActivity) {
            act.showProgressDialog(msg)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dismissProgressIfNeeded()
    }

    /**
     * 尝试关闭进度对话框，由于[BaseActivity.showProgressDialog]和[BaseFragment.showProgress]都有可能展示，因此BaseFragment的销毁也需要对应清除
     */
    open fun dismissProgressIfNeeded() {
        val act = this.activity
        if (act is BaseActivity) {
            act.dismissProgress()
        }
    }
}
