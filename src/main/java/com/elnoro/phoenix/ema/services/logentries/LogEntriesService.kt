/*
 * Writes every entry to Android's Log: info level by default, error level for the logError
 * variants and errorReporter. The key-value overloads join their pairs as "KEY=value" separated by
 * commas.
 */
package com.elnoro.phoenix.ema.services.logentries

import android.util.Log

/**
 * The app's event and error log. Each entry is one line, "title: message" or "KEY=value" pairs.
 */
object LogEntriesService {

    enum class SubscriptionKeys { EVENT, ERROR, OBJECT }

    /**
     * A function value, so it can be passed as an error callback.
     */
    val errorReporter: (String, String, Throwable) -> Unit = { tag, message, error ->
        Log.e(tag, message, error)
    }

    fun log(tag: String, message: String) {
        Log.i(tag, message)
    }

    val logInfo: (String, String) -> Unit = { tag, message -> log(tag, message) }

    fun log(tag: String, title: String, message: String) = log(tag, "$title: $message")

    fun log(tag: String, vararg pairs: Pair<SubscriptionKeys, String>) = log(tag, format(pairs))

    fun log(tag: String, error: Throwable, vararg pairs: Pair<SubscriptionKeys, String>) {
        Log.i(tag, format(pairs), error)
    }

    fun logKeyValue(key: String, value: String) = log(key, value)

    fun logError(tag: String, title: String, message: String) {
        Log.e(tag, "$title: $message")
    }

    fun logError(tag: String, error: Throwable, vararg pairs: Pair<SubscriptionKeys, String>) {
        Log.e(tag, format(pairs), error)
    }

    /**
     * Uses each enum constant's name, so (EVENT, "open") and (OBJECT, "story") give "EVENT=open,
     * OBJECT=story"; no pairs give an empty message.
     */
    private fun format(pairs: Array<out Pair<SubscriptionKeys, String>>) =
            pairs.joinToString(", ") { "${it.first}=${it.second}" }
}
