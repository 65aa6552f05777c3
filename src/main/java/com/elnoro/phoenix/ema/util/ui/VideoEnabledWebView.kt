/*
 * Answers whether its chrome client is showing fullscreen video.
 */
package com.elnoro.phoenix.ema.util.ui

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebView

class VideoEnabledWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        WebView(context, attrs) {

    private var videoEnabledClient: VideoEnabledWebChromeClient? = null

    fun isVideoFullscreen(): Boolean = videoEnabledClient?.isVideoFullscreen() == true

    override fun setWebChromeClient(client: WebChromeClient?) {
        // Any other client, or null, clears the field, so isVideoFullscreen then returns false.
        videoEnabledClient = client as? VideoEnabledWebChromeClient
        super.setWebChromeClient(client)
    }
}
