package com.elnoro.phoenix.ema.data.settings

import android.content.Context

/**
 * The app's own settings, kept in the "settings" preferences. The base URL of the config and content server is
 * read here and nowhere else: a stored value wins, otherwise the system property of the same name (set by the
 * start command), otherwise none.
 */
class SettingsStore(context: Context) {

    private val preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    var serverBaseUrl: String?
        get() = preferences.getString(KEY_SERVER_BASE_URL, null) ?: System.getProperty(KEY_SERVER_BASE_URL)
        set(value) = preferences.edit().putString(KEY_SERVER_BASE_URL, value).apply()

    companion object {
        const val KEY_SERVER_BASE_URL = "phoenix.serverBaseUrl"
    }
}
