package com.elnoro.phoenix.ema.services.api.commons.model

import java.io.Serializable

/**
 * A media item of a story: a picture (isMugshot for a portrait), a video, an embed, a gallery or a
 * series of stories.
 */
data class LeadItem(
    val id: String? = null,
    val title: String = "",
    val url: String = "",
    val href: String = "",
    val thumbnail: String = "",
    val caption: String = "",
    val credit: String = "",
    val photographer: String = "",
    val assetType: String? = null,
    val isMugshot: Boolean = false,
    val embedCode: String = "",
    val leadtext: List<LeadText>? = null,
    val stories: List<Story>? = null
) : Serializable {

    /**
     * A story of a series.
     */
    data class Story(val id: String, val title: String? = null) : Serializable
}
