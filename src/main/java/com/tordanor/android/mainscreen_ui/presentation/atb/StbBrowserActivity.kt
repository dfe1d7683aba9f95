/*
 * Shows a web page whose address comes from the "link" extra of the launching intent. The WebView
 * runs JavaScript but has file access and the app cache turned off. Each load error is shown as a
 * short toast with its description.
 */
package com.tordanor.android.mainscreen_ui.presentation.atb

import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.tordanor.android.mainscreen_ui.R

class StbBrowserActivity : AppCompatActivity() {

    private lateinit var stbBrowser: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stb_browser)

        val url = intent.getStringExtra("link")

        stbBrowser = findViewById<WebView>(R.id.stb_browser)


        stbBrowser.settings.apply {
            allowFileAccess = false
            setAppCacheEnabled(false)
            javaScriptEnabled = true
        }

        stbBrowser.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                Toast.makeText(this@StbBrowserActivity, description, Toast.LENGTH_SHORT).show()
            }

            override fun onReceivedError(view: WebView, req: WebResourceRequest, rerr: WebResourceError) {
                // The request-based callback forwards to the older overload, so both error paths
                // show the same toast.
                onReceivedError(view, rerr.errorCode, rerr.description.toString(), req.url.toString())
            }
        }

        // Without a link extra, nothing is loaded.
        url?.let { stbBrowser.loadUrl(it) }
    }
}
