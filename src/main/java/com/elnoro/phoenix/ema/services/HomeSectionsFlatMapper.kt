/*
 * Chooses, per Boolean flag, between a network fetch and a local read of one section identified by
 * sectionId, parentId and sectionType, returning a Flowable of responses; network results are
 * saved as they arrive.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.services.api.info.model.response.APISectionResponse
import com.elnoro.phoenix.ema.util.rx.FlowableTimeout
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

internal class HomeSectionsFlatMapper(private val service: NewsService,
                                      private val sectionId: String,
                                      private val parentId: String,
                                      private val sectionType: String) :
    Function<Boolean, Flowable<APISectionResponse>> {

    /**
     * Inner so it can reach the outer service, sectionId and parentId; the repository command is
     * looked up again for every response.
     */
    inner class NetworkSectionsSaver : Consumer<APISectionResponse> {
        override fun accept(response: APISectionResponse) {
            val command = service.repositoryCommandOf()
            command.save(sectionId, parentId, response)
        }
    }

    // true: fetch from the server and store the result, false: read the local copy.
    override fun apply(hasNoItemsInLocal: Boolean): Flowable<APISectionResponse> {
        return if (hasNoItemsInLocal) {
            val response = service.serverSectionApiRepositoryOf()
                .getSection(sectionId, parentId, sectionType)
                .doOnNext(NetworkSectionsSaver())
            // Only the network path gets the timeout, using the service's value in milliseconds;
            // the local read is returned unwrapped.
            FlowableTimeout.withTimeout(response, service.timeoutMillisOf(), TimeUnit.MILLISECONDS)
        } else service.findNewsBySectionIdFromLocal(sectionId, parentId, sectionType)
    }
}
