package com.elnoro.phoenix.ema.util.ui

import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.NewsType

object NewsTypeHelper {

    /**
     * Video and photo cells: their type comes from the content, not from the thumbnail.
     */
    fun isMediaType(type: NewsType?): Boolean = type == NewsType.VIDEO_STORY_CELL || type == NewsType.PHOTOS_STORY_CELL

    fun isVideoType(type: NewsType?): Boolean = type == NewsType.VIDEO_STORY_CELL

    /**
     * A plain story whose lead asset is a video.
     */
    fun isStandardStoryWithVideo(news: News): Boolean =
            !isMediaType(news.newsType) && news.leadItems?.firstOrNull()?.assetType == "videoIngest"
}
