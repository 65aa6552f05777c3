package com.elnoro.phoenix.ema

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper, letting the background threads work, until [done] gives a value or [timeoutMillis] pass. */
fun <T> runLooperUntil(timeoutMillis: Long, done: () -> T?): T? {
    repeat((timeoutMillis / 25).toInt()) {
        shadowOf(Looper.getMainLooper()).idle()
        done()?.let { return it }
        Thread.sleep(25)
    }
    return null
}
