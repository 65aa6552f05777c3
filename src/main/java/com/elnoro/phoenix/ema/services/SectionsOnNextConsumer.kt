/*
 * Pushes each received section list into NewsService's sections subject, skipping the push
 * whenever the subject has no subscribers.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.Section
import io.reactivex.functions.Consumer

internal object SectionsOnNextConsumer : Consumer<List<Section>> {
    override fun accept(data: List<Section>) {
        if (NewsService.getSectionsSubject().hasSubscribers())
            NewsService.getSectionsSubject().onNext(data)
    }
}
