/*
 * Builds a domain News from an API item as a video story cell. It merges the item's fields with
 * the writers, section names and subscription state set at construction, so a single instance can
 * map every item of one section.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.NewsType
import com.elnoro.phoenix.ema.services.api.commons.model.NewsAPI
import com.elnoro.phoenix.ema.services.api.commons.model.SingleAuthor

/**
 * hasActiveSubscription is never read per item; it is stored once and passed negated into each
 * News.
 */
internal class NewsApiVideoToDomain(private val writers: List<SingleAuthor>,
                                    private val sectionName: String,
                                    private val showsInSection: String,
                                    private val hasActiveSubscription: Boolean
) : (NewsAPI) -> News {

  override fun invoke(newsAPI: NewsAPI): News {
    // The summary text is the first lead text entry, or null when leadtext is null or empty.
    return News(newsAPI.id,
      newsAPI.title,
      newsAPI.assets?.lead,
      newsAPI.assets?.inline,
      SeriesLeadItemFinder(newsAPI),
      newsAPI.topic,
      newsAPI.modifiedDate,
      newsAPI.publishedDate,
      newsAPI.thumbnail,
      newsAPI.leadtext?.getOrNull(0)?.text,
      writers,
      newsAPI.author,
      newsAPI.credit,
      newsAPI.dateline,
      newsAPI.url,
      false,
      NewsType.VIDEO_STORY_CELL,
      newsAPI.href,
      newsAPI.imageCount,
      sectionName,
      showsInSection,
      newsAPI.highlineFactoids,
      newsAPI.highlineQuotes,
      newsAPI.highlineNumberSets,
      newsAPI.brightcoveId,
      newsAPI.sources,
      newsAPI.photographer,
      newsAPI.publication,
      newsAPI.assetType,
      newsAPI.accessTags,
      newsAPI.isSubscriberOnly,
      !hasActiveSubscription)
  }
}
