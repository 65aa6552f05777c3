package com.elnoro.phoenix.ema.repository.info

import com.elnoro.phoenix.ema.services.api.info.model.response.APIPhotoGalleryResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APISectionResponse

/**
 * Stores a section's stories under (section id, name) and a photo gallery under (title, section name).
 */
interface ServerSectionDatabaseRepositoryCommand {
    fun save(sectionId: String, name: String, response: APISectionResponse)

    fun save(title: String, sectionName: String, gallery: APIPhotoGalleryResponse)
}
