package com.elnoro.phoenix.ema.services.api.commons.model

/**
 * A story (or video, gallery) as the content server sends it. Dates are seconds since the epoch.
 */
data class NewsAPI(
    val id: String? = null,
    val title: String? = null,
    val assets: Assets? = null,
    val topic: String? = null,
    val modifiedDate: Int? = null,
    val publishedDate: Int? = null,
    val thumbnail: String = "",
    val leadtext: List<LeadText>? = null,
    val content: String? = null,
    val writers: List<WritersItem?>? = null,
    val author: Author? = null,
    val credit: String? = null,
    val dateline: String? = null,
    val url: String = "",
    val href: String = "",
    val imageCount: Int = 0,
    val highlineFactoids: List<HighlineFactoids>? = null,
    val highlineQuotes: List<HighlineQuotes>? = null,
    val highlineNumberSets: List<HighlineNumberSets>? = null,
    val brightcoveId: String? = null,
    val sources: List<Sources>? = null,
    val photographer: String? = null,
    val publication: String? = null,
    val assetType: String? = null,
    val accessTags: List<String>? = null,
    val isSubscriberOnly: Boolean = false,
    val home: String? = null
)

/**
 * The story's media: lead items on top, inline items in the text, related items (a series) below.
 */
data class Assets(
    val lead: MutableList<LeadItem>? = null,
    val inline: MutableList<LeadItem>? = null,
    val related: List<LeadItem>? = null
)

data class LeadText(val text: String? = null) : java.io.Serializable

data class WritersItem(val name: String? = null, val email: String? = null)

data class SingleAuthor(val name: String, val email: String) : java.io.Serializable
