/*
 * Reports an error to NewsService's sections subject if it currently has subscribers, and does
 * nothing otherwise.
 */
package com.elnoro.phoenix.ema.services

import io.reactivex.functions.Consumer

internal object SectionsErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        if (NewsService.getSectionsSubject().hasSubscribers())
            NewsService.getSectionsSubject().onError(error)
    }
}
