/*
 * Shows the page named by the "url" intent extra in a WebView with JavaScript and DOM storage
 * turned on. A progress bar tracks loading and the toolbar shows the page title. Links open inside
 * the same view, and Back steps through the page history before leaving the activity.
 */
package com.galtator.virtual.ui.activities

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galtator.virtual.databinding.ActivityBrowserBinding
import java.nio.charset.StandardCharsets

internal class BrowserActivity : BaseCompatActivity<ActivityBrowserBinding>() {
    override fun inflateBinding(inflater: LayoutInflater): ActivityBrowserBinding {
        return ActivityBrowserBinding.inflate(inflater)
    }

    /**
     * Back goes to the previous page while the WebView has history, and closes the activity only
     * when there is none.
     */
    override fun onBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        // The extra is required: if url is missing, !! throws NullPointerException while the view
        // is being built.
        val url = intent.getStringExtra("url")!!
        val webSettings = binding.webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.blockNetworkImage = false
        // A wide viewport with overview mode lays the page out at its declared width and zooms out
        // to fit the screen.
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.savePassword = false
        // A secure page loads nothing over plain HTTP.
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webSettings.setSupportZoom(false)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.allowFileAccess = true
        webSettings.setSupportMultipleWindows(false)
        webSettings.javaScriptCanOpenWindowsAutomatically = false
        webSettings.loadsImagesAutomatically = true
        // This charset decodes pages that declare none of their own.
        webSettings.defaultTextEncodingName = StandardCharsets.UTF_8.name()
        // Load an url
        binding.webView.loadUrl(url)
        binding.webView.webViewClient = BrowserWebViewClient()
        // webClient
        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The bar is hidden once progress reaches 100 and shown for any lower value, so it
                // reappears at the start of each new load.
                binding.progressBar.visibility =
                    if (newProgress == 100) View.GONE else View.VISIBLE
                binding.progressBar.progress = newProgress
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                // The toolbar follows the document title, and a null title clears it.
                binding.toolbar.title = title
            }
        }
    }

    internal class BrowserWebViewClient : WebViewClient() {

        /**
         * Returning false lets the WebView load every navigation itself instead of passing it to
         * another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return false
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        }

        override fun onPageFinished(view: WebView?, url: String?) {
        }
    }
}
