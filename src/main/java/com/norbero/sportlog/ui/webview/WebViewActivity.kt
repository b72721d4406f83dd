/*
 * Shows a web page under a titled header. start() packs the URL and title into Intent extras, and
 * onCreate reads them back, hands a new WebView to setHeaderPage with the title, then loads the
 * URL into it.
 */
package com.norbero.sportlog.ui.webview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.norbero.sportlog.ui.shell.setHeaderPage

/** 网页（隐私政策、用户协议）：标题在页头，下方 WebView 加载 URL。 */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val web = WebView(this)
        // A missing extra reads as an empty string, so neither the header nor loadUrl ever gets
        // null.
        setHeaderPage(intent.getStringExtra(EXTRA_TITLE).orEmpty(), web)
        web.loadUrl(intent.getStringExtra(EXTRA_URL).orEmpty())
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_TITLE = "title"

        fun start(context: Context, url: String, title: String) {
            context.startActivity(
                Intent(context, WebViewActivity::class.java)
                    .putExtra(EXTRA_URL, url)
                    .putExtra(EXTRA_TITLE, title),
            )
        }
    }
}
