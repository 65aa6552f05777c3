package com.elnoro.phoenix.ema.domain

/**
 * The cell layout of a list row.
 */
enum class NewsType {
    SIMPLE_STORY_CELL,
    IMAGE_STORY_CELL,
    VIDEO_STORY_CELL,
    TOP_STORY_CELL,
    PHOTOS_STORY_CELL
}
