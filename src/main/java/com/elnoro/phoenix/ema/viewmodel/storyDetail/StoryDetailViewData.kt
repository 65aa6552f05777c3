package com.elnoro.phoenix.ema.viewmodel.storyDetail

import arrow.core.Option
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads

/**
 * What a story page shows: its content, the photos of its gallery, or its video in the player.
 */
sealed class StoryDetailViewData

data class NewsContentViewData(val ads: Ads, val isPaywallEnabled: Boolean) : StoryDetailViewData()

data class GalleryViewData(val leadItems: List<LeadItem>) : StoryDetailViewData()

data class VideoViewData(
    val brightCoveVideoId: String,
    val brightCoveVideoUri: Option<String>,
    val ads: Ads,
    val videographer: String,
    val title: String,
    val id: String,
    val publication: String?,
    val storyId: String?
) : StoryDetailViewData()
