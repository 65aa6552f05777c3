/*
 * Declares the network reads of sections, photo galleries, inline-video sources and single
 * stories; each result arrives as a Flowable.
 */
package com.elnoro.phoenix.ema.repository.info

import com.elnoro.phoenix.ema.services.api.commons.model.NewsAPI
import com.elnoro.phoenix.ema.services.api.info.model.response.APIPhotoGalleryResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APISectionResponse
import io.reactivex.Flowable

/**
 * The content server: a section's stories, a photo gallery, inline-video sources and single stories.
 */
interface IServerSectionApiRepository {
    /**
     * In ServerSectionApiRepository a non-blank url replaces the sections/{sectionId} path.
     */
    fun getSection(sectionId: String, name: String, url: String?): Flowable<APISectionResponse>

    fun getPhotoGallery(url: String, title: String, sectionName: String): Flowable<APIPhotoGalleryResponse>

    fun getSources(url: String): Flowable<APISectionResponse>

    /**
     * One story id yields a list of stories.
     */
    fun getStory(storyId: String): Flowable<List<NewsAPI>>
}
