package com.elnoro.phoenix.ema.view.fragment

import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem

/**
 * A row of the series list (series_tout_item): a story of the series, whether it was read and whether it is the
 * story the list was opened from.
 */
data class StoryItem(
    val story: LeadItem.Story,
    val read: Boolean,
    val selected: Boolean,
    val isSubscriberOnly: Boolean = false
)
