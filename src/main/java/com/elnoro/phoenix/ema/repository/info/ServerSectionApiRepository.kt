/*
 * Reads sections, photo galleries, video sources and single stories from the content server. Every
 * call goes through withApi, which reads the base URL at subscription time and builds a ContentApi
 * for it. Only getSection marks its result as NETWORK; the other results pass through as parsed.
 */
package com.elnoro.phoenix.ema.repository.info

import com.elnoro.phoenix.ema.data.network.ApiFactory
import com.elnoro.phoenix.ema.data.settings.SettingsStore
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.services.api.commons.model.NewsAPI
import com.elnoro.phoenix.ema.services.api.info.model.response.APIPhotoGalleryResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APISectionResponse
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Url

/**
 * The content server at the base URL of the settings. A section with a configured url is read from that url
 * (relative to the base URL, or absolute), otherwise from sections/{id}.
 */
class ServerSectionApiRepository(
    private val settingsStore: SettingsStore,
    private val apiFactory: ApiFactory
) : IServerSectionApiRepository {

    interface ContentApi {
        @GET("sections/{sectionId}")
        fun section(@Path("sectionId") sectionId: String): Flowable<APISectionResponse>

        @GET
        fun sectionAt(@Url url: String): Flowable<APISectionResponse>

        @GET
        fun photoGallery(@Url url: String): Flowable<APIPhotoGalleryResponse>

        @GET("stories/{storyId}")
        fun story(@Path("storyId") storyId: String): Flowable<List<NewsAPI>>
    }

    /**
     * Flowable.defer delays reading serverBaseUrl until each subscription, so a base URL changed
     * after the call is still used, and a missing one arrives as an error event instead of a
     * thrown exception.
     */
    private fun <T> withApi(call: (ContentApi) -> Flowable<T>): Flowable<T> = Flowable.defer {
        val baseUrl = settingsStore.serverBaseUrl
            ?: return@defer Flowable.error<T>(IllegalStateException("No server base URL is set"))
        call(apiFactory.create(baseUrl, ContentApi::class.java))
    }

    /**
     * A null or blank url falls back to the id path; for example, url "" with sectionId "7"
     * requests sections/7.
     */
    override fun getSection(sectionId: String, name: String, url: String?): Flowable<APISectionResponse> =
        withApi { if (url.isNullOrBlank()) it.section(sectionId) else it.sectionAt(url) }
            .map { it.copy(dataSource = DataSource.NETWORK) }

    override fun getPhotoGallery(url: String, title: String, sectionName: String): Flowable<APIPhotoGalleryResponse> =
        withApi { it.photoGallery(url) }

    override fun getSources(url: String): Flowable<APISectionResponse> = withApi { it.sectionAt(url) }

    override fun getStory(storyId: String): Flowable<List<NewsAPI>> = withApi { it.story(storyId) }
}
