/*
 * Swaps the page for the WebView's fullscreen video and back again. onShowCustomView stores the
 * video view and its callback, and onHideCustomView undoes that; a stored videoView is what marks
 * fullscreen. The listener hears of each switch after the views have changed.
 */
package com.elnoro.phoenix.ema.util.ui

import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient

/**
 * Shows a page's fullscreen video in activityVideoView in place of activityNonVideoView.
 */
class VideoEnabledWebChromeClient(private val activityNonVideoView: View,
                                  private val activityVideoView: ViewGroup) : WebChromeClient() {

    interface ToggledFullscreenListener {
        fun toggledFullscreen(fullscreen: Boolean)
    }

    private var listener: ToggledFullscreenListener? = null
    private var videoView: View? = null
    private var videoCallback: CustomViewCallback? = null

    fun setOnToggledFullscreen(listener: ToggledFullscreenListener) {
        this.listener = listener
    }

    fun isVideoFullscreen(): Boolean = videoView != null

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        videoView = view
        videoCallback = callback
        activityNonVideoView.visibility = View.INVISIBLE
        activityVideoView.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
        activityVideoView.visibility = View.VISIBLE
        listener?.toggledFullscreen(true)
    }

    override fun onHideCustomView() {
        // Nothing to hide when no video is shown, so a second call does nothing.
        val view = videoView ?: return
        activityVideoView.visibility = View.INVISIBLE
        activityVideoView.removeView(view)
        activityNonVideoView.visibility = View.VISIBLE
        // Tells the WebView the custom view is gone so that it leaves fullscreen.
        videoCallback?.onCustomViewHidden()
        // Cleared before the listener runs, so isVideoFullscreen is already false inside it.
        videoView = null
        videoCallback = null
        listener?.toggledFullscreen(false)
    }

    /**
     * Leaves fullscreen video; true when the back press was used for that.
     */
    fun onBackPressed(): Boolean = isVideoFullscreen().also { if (it) onHideCustomView() }
}
