package com.elnoro.phoenix.ema.viewmodel.home

import android.net.NetworkInfo
import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import io.reactivex.Single
import io.reactivex.functions.Function
import java.util.concurrent.Callable

/**
 * A CONNECTED state is not enough on its own: an internet check must also succeed. Any other state
 * gives false without a probe.
 */
object ConnectivityMapper : Function<Connectivity, Single<Boolean>> {
    override fun apply(connectivity: Connectivity): Single<Boolean> =
        if (connectivity.state() == NetworkInfo.State.CONNECTED)
            ReactiveNetwork.checkInternetConnectivity()
        else
            Single.c(FalseCallable)

    /**
     * Constant false for states that are not CONNECTED.
     */
    object FalseCallable : Callable<Boolean> {
        override fun call() = false
    }
}
