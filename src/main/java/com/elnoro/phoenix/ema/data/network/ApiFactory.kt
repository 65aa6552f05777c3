package com.elnoro.phoenix.ema.data.network

import com.elnoro.phoenix.ema.util.json.JsonUtil
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Builds the Retrofit clients of the API repositories, one Retrofit per base URL (the URLs come from the
 * settings and the server config, never from the code).
 */
class ApiFactory {

    private val retrofits = HashMap<String, Retrofit>()

    @Synchronized
    fun <T> create(baseUrl: String, api: Class<T>): T {
        val url = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        return retrofits.getOrPut(url) {
            Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(MoshiConverterFactory.create(JsonUtil.moshi()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }.create(api)
    }
}
