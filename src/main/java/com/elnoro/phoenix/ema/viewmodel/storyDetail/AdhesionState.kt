package com.elnoro.phoenix.ema.viewmodel.storyDetail

import arrow.core.None
import arrow.core.Option

/**
 * The adhesion ad strip of the story screen, and the stop panel of a story page.
 */
sealed class AdhesionState

/**
 * The screen reads isAdsEnabledConfig; a page reads the stop panel of the story newsId.
 */
data class AdsStatusState(
    val isAdsEnabledConfig: Boolean,
    val newsId: String = "",
    val showStopPanel: Boolean? = null,
    val stopPanelType: Option<StoryDetailType> = None,
    val params: HashMap<String, String> = HashMap()
) : AdhesionState()

data class AdsVisibleState(val refreshNewsDetails: Boolean = false) : AdhesionState()

object ResumeState : AdhesionState()

object AdsHiddenState : AdhesionState()

data class StopPanelState(val stopPanelType: StoryDetailType?) : AdhesionState()
