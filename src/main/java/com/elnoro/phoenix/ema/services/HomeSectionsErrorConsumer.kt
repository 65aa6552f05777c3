/*
 * Passes an error to NewsService's sections subject only while something subscribes; otherwise the
 * error is discarded.
 */
package com.elnoro.phoenix.ema.services

import io.reactivex.functions.Consumer

internal object HomeSectionsErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        if (NewsService.getSectionsSubject().hasSubscribers())
            NewsService.getSectionsSubject().onError(error)
    }
}
