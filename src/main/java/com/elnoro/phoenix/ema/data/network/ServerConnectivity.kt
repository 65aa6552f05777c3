package com.elnoro.phoenix.ema.data.network

import com.elnoro.phoenix.ema.data.settings.SettingsStore
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.github.pwittchen.reactivenetwork.library.rx2.internet.observing.InternetObservingSettings
import com.github.pwittchen.reactivenetwork.library.rx2.internet.observing.strategy.SocketInternetObservingStrategy
import io.reactivex.Single
import okhttp3.HttpUrl

/**
 * Whether the content server can be reached: a socket to the host and port of the base URL of the settings
 * (the library's own check would ask a fixed outside host). False when no base URL is set.
 */
class ServerConnectivity(private val settingsStore: SettingsStore) {

    fun checkInternetConnectivity(): Single<Boolean> {
        val url = settingsStore.serverBaseUrl?.let { HttpUrl.parse(it) } ?: return Single.just(false)
        return ReactiveNetwork.checkInternetConnectivity(
            InternetObservingSettings.builder()
                .host(url.host())
                .port(url.port())
                .strategy(SocketInternetObservingStrategy())
                .build()
        )
    }
}
