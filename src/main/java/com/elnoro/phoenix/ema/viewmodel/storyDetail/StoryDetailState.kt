package com.elnoro.phoenix.ema.viewmodel.storyDetail

import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads

/**
 * What the story screen is told to do: its story loaded by id, its ads config loaded, close.
 */
sealed class StoryDetailState

object ReloadState : StoryDetailState()

data class NewsLoadedState(val news: News) : StoryDetailState()

data class AdsLoadState(val ads: Ads?) : StoryDetailState()

object CloseState : StoryDetailState()
