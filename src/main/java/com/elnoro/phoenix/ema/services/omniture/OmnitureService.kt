/*
 * Maps the app's screens and actions onto Adobe Analytics calls. Page views go through
 * Analytics.trackState, named by the page or story title; events go through Analytics.trackAction,
 * named by the event. Each call builds its context data with data, which puts the fixed keys first
 * and lets caller-supplied extras override them.
 */
package com.elnoro.phoenix.ema.services.omniture

import android.content.Context
import arrow.core.Option
import com.adobe.mobile.Analytics
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.analytics.NewsAnalyticsPayload

/**
 * Page views (states) and events (actions) sent to Adobe Analytics, with their context data.
 */
class OmnitureService {

    /**
     * How the user reached a page; value is the tracked text, the constant name travels in intents.
     */
    enum class AppNav(val value: String) {
        SWIPE("Swipe"), NAVIGATION("Navigation"), ALERT("Alert"), REFRESH("Refresh"), STORY_TAP("Story Tap")
    }

    enum class PageLevel { Home, Section, Story }

    /**
     * pageLevel is sent by its constant name, e.g. "Home".
     */
    fun trackState(stateName: String, context: Context, pageTitle: String, section: String, pageLevel: PageLevel,
                   pageType: String = "", extraParams: Map<String, String> = emptyMap()) =
            Analytics.trackState(pageTitle, data(extraParams, "stateName" to stateName, "section" to section,
                    "pageLevel" to pageLevel.name, "pageType" to pageType))

    fun trackPage(context: Context, pageTitle: String, storyTitle: String = "", pageLevel: PageLevel = PageLevel.Section,
                  appNav: String = "", appLoad: String = "", params: Map<String, String> = emptyMap()) =
            Analytics.trackState(pageTitle, data(params, "storyTitle" to storyTitle, "pageLevel" to pageLevel.name,
                    "appnav" to appNav, "appload" to appLoad))

    /**
     * A null pageLevel and a null params map both become empty, so the event still carries every
     * fixed key.
     */
    fun trackEvent(context: Context, pageName: String, stackHierarchy: String, pageLevel: PageLevel? = null,
                   pageType: String, event: String, params: Map<String, String>? = null) =
            Analytics.trackAction(event, data(params.orEmpty(), "pageName" to pageName,
                    "stackHierarchy" to stackHierarchy, "pageLevel" to pageLevel?.name.orEmpty(), "pageType" to pageType))

    /**
     * A missing story title or id becomes an empty string; pageLevel is always Story.
     */
    fun trackStory(context: Context, news: News, sectionName: String, appNav: String, contentSource: String,
                   deviceType: String) =
            Analytics.trackState(news.title.orEmpty(), data(emptyMap(), "storyId" to news.id.orEmpty(),
                    "section" to sectionName, "appnav" to appNav, "contentSource" to contentSource,
                    "deviceType" to deviceType, "pageLevel" to PageLevel.Story.name))

    /**
     * Sends an action named "Story Selected" rather than a page view.
     */
    fun trackStory(storyId: String, byline: String, appNav: String) =
            Analytics.trackAction("Story Selected", data(emptyMap(), "storyId" to storyId, "byline" to byline,
                    "appnav" to appNav))

    /**
     * With no payload, the Purchase action is sent with empty context data.
     */
    fun trackPurchase(context: Context, payload: Option<NewsAnalyticsPayload>) =
            Analytics.trackAction("Purchase", data(payload.fold({ emptyMap() }) {
                mapOf("storyId" to it.id, "storyTitle" to it.title, "section" to it.sectionName, "url" to it.url)
            }))

    /**
     * Later entries win on equal keys, so extras replace fixed keys: a fixed "pageType" of "" and
     * an extra "pageType" of "article" send "article".
     */
    private fun data(extra: Map<String, String>, vararg pairs: Pair<String, String>): Map<String, Any> =
            mapOf(*pairs) + extra
}
