/*
 * Loads a web page into a WebView inside a fragment whose toolbar close action returns to the
 * previous screen. initView reads both values from the fragment's argument Bundle: a missing title
 * shows as empty text and a missing link leaves the WebView blank.
 */
package com.zalsaro.zalsaro.ui.fragment.web

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.zalsaro.zalsaro.R
import com.zalsaro.zalsaro.app.base.BaseFragment
import com.zalsaro.zalsaro.app.ext.initClose
import com.zalsaro.zalsaro.databinding.FragmentWebBinding
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.nav

/** Shows the page at the argument "link" under the title in the argument "title". */
class WebFragment : BaseFragment<BaseViewModel, FragmentWebBinding>() {
    override fun getLayoutId(): Int = com.zalsaro.tuzi.R.layout.fragment_web

    override fun initView(savedInstanceState: Bundle?) {
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        mActivity.setSupportActionBar(toolbar)
        requireView().findViewById<TextView>(R.id.tv_title).text = arguments?.getString("title").orEmpty()
        // The close action pops the navigation back stack, so it returns to whichever screen
        // navigated here.
        toolbar.initClose("") { nav().popBackStack() }
        requireView().findViewById<WebView>(R.id.webcontent).apply {
            // Without JavaScript, scripted pages render without their interactive parts.
            settings.javaScriptEnabled = true
            // Setting any WebViewClient keeps link clicks inside this WebView instead of handing
            // them to an outside browser.
            webViewClient = WebViewClient()
            arguments?.getString("link")?.let { loadUrl(it) }
        }
    }
}
