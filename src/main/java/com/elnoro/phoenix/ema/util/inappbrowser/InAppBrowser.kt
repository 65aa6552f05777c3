/*
 * Launches links in a Custom Tab and, between bind and unbind, keeps one service connection open
 * so the browser can warm up. The connection field is shared state: unbind only releases what the
 * last successful bind stored.
 */
package com.elnoro.phoenix.ema.util.inappbrowser

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection

/**
 * Opens links in a Custom Tab. bind keeps the browser warm while an activity is shown.
 */
object InAppBrowser {

    private var connection: CustomTabsServiceConnection? = null

    fun open(url: String, context: Context, title: String = "") {
        val customTabsIntent = CustomTabsIntent.Builder().setShowTitle(true).build()
        if (title.isNotBlank()) customTabsIntent.intent.putExtra(Intent.EXTRA_TITLE, title)
        // Starting an activity from a context that isn't an activity needs a new task.
        if (context !is Activity) customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        customTabsIntent.launchUrl(context, Uri.parse(url))
    }

    fun bind(activity: Activity) {
        // No browser with Custom Tabs support, so there is nothing to bind.
        val browser = CustomTabsClient.getPackageName(activity, null) ?: return
        val newConnection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                client.warmup(0)
            }

            override fun onServiceDisconnected(name: ComponentName?) {}
        }
        // The connection is kept only when binding succeeded, so unbind never releases a
        // connection that was not bound.
        if (CustomTabsClient.bindCustomTabsService(activity, browser, newConnection)) connection = newConnection
    }

    fun unbind(activity: Activity) {
        connection?.let { activity.unbindService(it) }
        connection = null
    }
}
