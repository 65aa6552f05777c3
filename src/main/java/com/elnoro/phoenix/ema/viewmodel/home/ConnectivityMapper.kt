/*
 * Turns each connectivity change into a Single that reports real internet access. A CONNECTED
 * state asks the Koin-provided ServerConnectivity to check; any other state yields false without a
 * server call.
 */
package com.elnoro.phoenix.ema.viewmodel.home

import android.net.NetworkInfo
import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity
import com.elnoro.phoenix.ema.data.network.ServerConnectivity
import io.reactivex.Single
import io.reactivex.functions.Function
import java.util.concurrent.Callable
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * Used through flatMapSingle in HomeViewModel.observeNetworkState, so it runs once for each
 * Connectivity emission on each subscription.
 */
object ConnectivityMapper : Function<Connectivity, Single<Boolean>>, KoinComponent {
    override fun apply(connectivity: Connectivity): Single<Boolean> =
        if (connectivity.state() == NetworkInfo.State.CONNECTED)
            get<ServerConnectivity>().checkInternetConnectivity()
        else
            Single.fromCallable(FalseCallable)

    /**
     * A stateless Callable, so one shared object can serve every non-connected emission.
     */
    object FalseCallable : Callable<Boolean> {
        override fun call() = false
    }
}
