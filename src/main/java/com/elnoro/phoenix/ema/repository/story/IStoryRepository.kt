package com.elnoro.phoenix.ema.repository.story

import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import io.reactivex.Flowable

/**
 * The read state of stories: a story saved here has been read.
 */
interface IStoryRepository {
    fun save(story: LeadItem.Story)

    fun getStates(stories: List<LeadItem.Story>): Flowable<List<Pair<LeadItem.Story, Boolean>>>
}
