/*
 * Marks stories read by saving their id in the story_state table, and answers read flags by
 * looking each id up there.
 */
package com.elnoro.phoenix.ema.repository.story

import com.elnoro.phoenix.ema.data.db.PhoenixDatabase
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import io.reactivex.Flowable

/**
 * The ids of the stories read, one row each.
 */
class StoryRepository(private val database: PhoenixDatabase) : IStoryRepository {

    override fun save(story: LeadItem.Story) {
        database.put("story_state", mapOf("story_id" to story.id))
    }

    override fun getStates(stories: List<LeadItem.Story>): Flowable<List<Pair<LeadItem.Story, Boolean>>> =
        Flowable.fromCallable {
            // Runs when subscribed, one lookup per story; any non-null result counts as read.
            stories.map { it to (database.get("story_state", "story_id", mapOf("story_id" to it.id)) != null) }
        }
}
