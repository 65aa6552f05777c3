/*
 * Saves section and gallery answers as JSON text through PhoenixDatabase and reads them back by
 * the same key pairs. A row is found only when both key values match the ones it was saved under
 * exactly.
 */
package com.elnoro.phoenix.ema.repository.info

import com.elnoro.phoenix.ema.data.db.PhoenixDatabase
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.services.api.info.model.response.APIPhotoGalleryResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APISectionResponse
import com.elnoro.phoenix.ema.util.json.JsonUtil
import io.reactivex.Flowable
import io.reactivex.Maybe

/**
 * The stored sections and photo galleries as JSON rows. A section never stored reads as an empty LOCAL
 * response; a gallery never stored completes empty.
 */
class ServerSectionDatabaseRepository(private val database: PhoenixDatabase) : ServerSectionDatabaseRepositoryCommand {

    /**
     * One adapter per response type, each built once per repository and shared by its getter and
     * save.
     */
    private val sectionAdapter = JsonUtil.moshi().adapter(APISectionResponse::class.java)
    private val galleryAdapter = JsonUtil.moshi().adapter(APIPhotoGalleryResponse::class.java)

    /**
     * Whatever is read, or the empty fallback, is set to LOCAL, overriding any dataSource that the
     * stored JSON carried.
     */
    fun getSection(sectionId: String, name: String, url: String?): Flowable<APISectionResponse> = Flowable.fromCallable {
        (database.get("section", "json", mapOf("section_id" to sectionId, "name" to name))
            ?.let { sectionAdapter.fromJson(it) }
            ?: APISectionResponse(sections = emptyList(), dataSource = DataSource.LOCAL))
            .copy(dataSource = DataSource.LOCAL)
    }

    /**
     * url plays no part in the lookup; title and section name alone select the row.
     */
    fun getPhotoGallery(url: String, title: String, sectionName: String): Flowable<APIPhotoGalleryResponse> =
        Maybe.fromCallable<APIPhotoGalleryResponse> {
            database.get("photo_gallery", "json", mapOf("title" to title, "section_name" to sectionName))
                ?.let { galleryAdapter.fromJson(it) }
        }.toFlowable()

    /**
     * Uses the same key columns that getSection reads, so the id and name must match exactly for a
     * later read to find this row.
     */
    override fun save(sectionId: String, name: String, response: APISectionResponse) {
        database.put("section", mapOf("section_id" to sectionId, "name" to name, "json" to sectionAdapter.toJson(response)))
    }

    override fun save(title: String, sectionName: String, gallery: APIPhotoGalleryResponse) {
        database.put("photo_gallery", mapOf("title" to title, "section_name" to sectionName, "json" to galleryAdapter.toJson(gallery)))
    }
}
