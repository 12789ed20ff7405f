/*
 * Shows a two-tab pager for VM activation and an optional help link under it. onViewCreated pads
 * the root for the status bar, orders the tabs, wires the pager to the tab strip and starts
 * loadLinkText. onResume asks the shared view model to refresh its state each time the screen
 * returns. loadLinkText fetches a URL off the main thread, then on the main thread either builds a
 * clickable link line or hides it.
 */
package com.galtator.virtual.ui.fragments

import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.galtator.virtual.R
import com.galtator.virtual.databinding.FragmentVmActivationBinding
import com.galtator.virtual.ktx.openUrl
import com.galtator.virtual.ui.view.viewpager.SimpleFragmentPageAdapter
import com.galtator.virtual.viewmodel.VmActivationViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * VM 激活管理主页面
 * 使用标签页展示分屏和 Android U 激活页面
 */
class VmActivationFragment : BaseCompatFragment<FragmentVmActivationBinding>() {

    /**
     * Scoped to the hosting activity, so the same VmActivationViewModel instance is shared with
     * other fragments of that activity.
     */
    private val viewModel: VmActivationViewModel by activityViewModels()

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentVmActivationBinding {
        return FragmentVmActivationBinding.inflate(inflater)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 设置状态栏间距
        ViewCompat.setOnApplyWindowInsetsListener(view) { view, insets ->
            val statusBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            // Only the top padding follows the system bar inset; the existing left, right and
            // bottom padding is kept.
            view.setPadding(view.paddingLeft, statusBars.top, view.paddingRight, view.paddingBottom)

            // Returning the insets unconsumed lets child views still apply them.
            insets
        }

        // 创建标签页 Fragment 列表，Android U 及以上时 Android U 页面排在最前
        val tabs = listOf(
            R.string.vmActivationTabSplitScreen to VmActivationSplitScreenFragment(),
            R.string.vmActivationTabAndroidU to VmActivationAndroidUFragment(),
        ).sortedWith { o1, o2 ->
            val o1First = o1.second is VmActivationAndroidUFragment && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
            val o2First = o2.second is VmActivationAndroidUFragment && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
            // Comparing o2First to o1First sorts true before false. On SDK 34+ the Android U tab moves
            // first, and otherwise the stable sort keeps the declared order.
            o2First.compareTo(o1First)
        }
        // Pages and titles come from the same sorted list, so index i of each list refers to the
        // same tab.
        val fragmentList = tabs.map { it.second }
        val titleList = tabs.map { getText(it.first) }

        // 设置 ViewPager 和 TabLayout
        requireBinding().viewPager.adapter = SimpleFragmentPageAdapter(childFragmentManager, fragmentList, titleList)
        // A limit equal to the page count (2 here) keeps every tab page alive while swiping
        // instead of recreating it.
        requireBinding().viewPager.offscreenPageLimit = fragmentList.size
        requireBinding().tabLayout.setupWithViewPager(requireBinding().viewPager)

        // 加载链接文本
        loadLinkText()
    }

    override fun onResume() {
        super.onResume()

        // 刷新激活状态
        viewModel.refreshState()
    }

    fun loadLinkText() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // This call runs on the IO dispatcher; the span and view work below switches back
                // to Main because views must be touched on the main thread.
                val url = viewModel.fetchPhantomArticleUrl()

                if (!url.isNullOrEmpty()) {
                    withContext(Dispatchers.Main) {
                        val spannable = SpannableStringBuilder()
                        spannable.append(resources.getText(R.string.activationLinkPrefix))
                        // The span range covers only the link text, not the prefix: with a
                        // 10-character prefix and 4-character link text, both spans apply to [10,
                        // 14).
                        val textStart = spannable.length
                        spannable.append(resources.getText(R.string.activationLinkText))
                        val textEnd = spannable.length

                        spannable.setSpan(
                            ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.activationLinkColor, null)),
                            textStart,
                            textEnd,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        spannable.setSpan(
                            LinkClickSpan(url),
                            textStart,
                            textEnd,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        requireBinding().tvLink.text = spannable
                        requireBinding().tvLink.visibility = View.VISIBLE
                        // Without LinkMovementMethod the TextView does not route touches to the
                        // ClickableSpan, so the link would not respond.
                        requireBinding().tvLink.movementMethod = LinkMovementMethod.getInstance()
                    }
                } else withContext(Dispatchers.Main) {
                    requireBinding().tvLink.visibility = View.GONE
                }
            } catch (e: Exception) {
                // Any failure, including one in the fetch, is only logged, and tvLink then keeps
                // its current visibility.
                e.printStackTrace()
            }
        }
    }

    private class LinkClickSpan(private val url: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            widget.context.openUrl(url)
        }
    }
}
