/*
 * Opens a private SharedPreferences file by name and wraps it, so a single Boolean or Int value is
 * written in one call.
 */
package com.elnoro.phoenix.ema.util.common

import android.content.Context
import android.content.SharedPreferences

object PreferenceStoreFactory {

    fun create(context: Context, name: String): PreferenceStore =
            PreferenceStore(context.getSharedPreferences(name, Context.MODE_PRIVATE))
}

class PreferenceStore(val preferences: SharedPreferences) {

    /**
     * apply() saves in the background without blocking the caller.
     */
    fun put(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun put(key: String, value: Int) = preferences.edit().putInt(key, value).apply()
}
