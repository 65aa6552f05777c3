/*
 * Error consumer for Rx subscriptions that reports the Throwable under the tag "HomeViewModel",
 * using an empty message when it has none.
 */
package com.elnoro.phoenix.ema.viewmodel.home

import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import io.reactivex.functions.Consumer

object ErrorLogger : Consumer<Throwable> {
    override fun accept(error: Throwable) =
            LogEntriesService.errorReporter.invoke("HomeViewModel", error.message.orEmpty(), error)
}
