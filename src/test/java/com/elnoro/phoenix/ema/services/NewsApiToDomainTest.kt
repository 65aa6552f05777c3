/*
 * Checks the `News` factories that turn an API story into a domain `News`. `story`, `video` and
 * `gallery` each set their own cell type. The story keeps its lead picture and related series, and
 * falls back to the lead text when its content is blank. The lock is closed only for a reader
 * without an active subscription.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.NewsType
import com.elnoro.phoenix.ema.services.api.commons.model.Assets
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.commons.model.LeadText
import com.elnoro.phoenix.ema.services.api.commons.model.NewsAPI
import com.elnoro.phoenix.ema.services.api.commons.model.SingleAuthor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class NewsApiToDomainTest {

    private val picture = LeadItem(id = "9000", assetType = "picture", url = "https://example.com/river.jpg")
    private val series = LeadItem(id = "77", assetType = "series", title = "Flood watch")
    /**
     * The content is a single space, so it counts as blank and the lead text is used in its place.
     */
    private val api = NewsAPI(id = "241001", title = "River levels drop", content = " ",
            leadtext = listOf(LeadText("Crews began clearing the trails.")),
            assets = Assets(lead = mutableListOf(picture), related = listOf(series)), url = "https://example.com/241001")
    private val writers = listOf(SingleAuthor("Dana Brooks", "dbrooks@example.com"))

    @Test
    fun storyKeepsLeadImageSeriesAndFallsBackToLeadText() {
        val news = News.story(api, "News", "Home", writers, hasActiveSubscription = false)

        assertEquals(NewsType.SIMPLE_STORY_CELL, news.newsType)
        assertEquals(listOf(picture), news.leadItems)
        // The related "series" asset becomes the story's tout.
        assertEquals(series, news.storiesTout)
        assertEquals("Crews began clearing the trails.", news.content)
        assertEquals(writers, news.writers)
        assertEquals("News", news.sectionName)
        assertEquals("Home", news.showsInSection)
        // It is locked because `hasActiveSubscription` is false.
        assertTrue(news.isLockClosed)

        // Without content or lead text there is no content; two untitled stories stay apart
        val bare = News.story(api.copy(title = null, leadtext = emptyList()), "News", "Home", writers, false)
        // The content of " " stays null here, because there is no lead text to fall back to.
        assertNull(bare.content)
        // The second copy keeps its lead text and has another URL.
        assertNotEquals(bare, News.story(api.copy(title = null, url = "https://example.com/241002"), "News", "Home", writers, false))
    }

    @Test
    fun videoAndGalleryGetTheirCellTypeAndSubscribersAreNotLocked() {
        val video = News.video(api.copy(content = "<p>Body</p>"), "Video", "Video", writers, hasActiveSubscription = true)
        val gallery = News.gallery(api, "Galleries", "Galleries", writers, hasActiveSubscription = true)

        assertEquals(NewsType.VIDEO_STORY_CELL, video.newsType)
        // The video's own content, "<p>Body</p>", is not blank, yet its content is still the lead
        // text.
        assertEquals("Crews began clearing the trails.", video.content)
        assertEquals(NewsType.PHOTOS_STORY_CELL, gallery.newsType)
        assertFalse(video.isLockClosed || gallery.isLockClosed)
    }
}
