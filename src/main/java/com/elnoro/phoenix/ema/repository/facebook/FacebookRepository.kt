package com.elnoro.phoenix.ema.repository.facebook

import com.elnoro.phoenix.ema.data.network.ApiFactory
import com.elnoro.phoenix.ema.data.settings.SettingsStore
import com.elnoro.phoenix.ema.services.api.commons.model.FacebookGraphShare
import com.elnoro.phoenix.ema.services.api.info.model.response.FacebookGraphResponse
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The share and comment counts, read from the content server at the base URL of the settings in the form of a
 * Graph answer ({"share": {...}}).
 */
class FacebookRepository(
    private val settingsStore: SettingsStore,
    private val apiFactory: ApiFactory
) : IFacebookApiRepository {

    interface GraphApi {
        @GET("graph")
        fun share(@Query("id") id: String?): Flowable<FacebookGraphResponse>
    }

    override fun getNumberOfFacebookComments(facebookKey: String?): Flowable<FacebookGraphShare> = Flowable.defer {
        val baseUrl = settingsStore.serverBaseUrl
            ?: return@defer Flowable.error<FacebookGraphShare>(IllegalStateException("No server base URL is set"))
        apiFactory.create(baseUrl, GraphApi::class.java).share(facebookKey).map { it.share }
    }
}
