/*
 * Full-screen page viewer. start() packs the url and title into the intent, and initialization
 * reads them back into the title bar and a WebView.
 */
package com.bratalia.music.ui.activity

import android.content.Context
import android.content.Intent
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.bratalia.music.R
import com.bratalia.music.base.BaseActivity

/**
 * Shows the page at the given url (agreement, about, privacy, terms, FAQ) under its title.
 */
class WebViewActivity : BaseActivity() {

    override fun layout() = R.layout.activity_web_view

    override fun initialization() {
        // When the activity is started without start(), this extra is null and the title shows
        // empty.
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra(TITLE)
        findViewById<WebView>(R.id.web_view).apply {
            // Links open inside this view rather than in a browser.
            webViewClient = WebViewClient()
            loadUrl(intent.getStringExtra(URL).orEmpty())
        }
    }

    companion object {
        /**
         * Extra keys shared by start and initialization; both must use the same strings.
         */
        private const val URL = "url"
        private const val TITLE = "title"

        fun start(context: Context, url: String, title: String) {
            context.startActivity(Intent(context, WebViewActivity::class.java).putExtra(URL, url).putExtra(TITLE, title))
        }
    }
}
