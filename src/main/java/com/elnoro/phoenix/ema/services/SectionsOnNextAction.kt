/*
 * Emits a section list on NewsService's sections subject when anyone subscribes; with no
 * subscribers the list is not delivered.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.Section
import io.reactivex.functions.Consumer

internal object SectionsOnNextAction : Consumer<List<Section>> {
        override fun accept(data: List<Section>) {
            if (NewsService.getSectionsSubject().hasSubscribers())
                NewsService.getSectionsSubject().onNext(data)
        }
    }
