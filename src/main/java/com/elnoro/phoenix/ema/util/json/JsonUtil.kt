/*
 * Hands out one shared Moshi with Kotlin reflection support, built on first use.
 */
package com.elnoro.phoenix.ema.util.json

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object JsonUtil {

    private val moshi: Moshi by lazy { Moshi.Builder().add(KotlinJsonAdapterFactory()).build() }

    fun moshi(): Moshi = moshi
}
