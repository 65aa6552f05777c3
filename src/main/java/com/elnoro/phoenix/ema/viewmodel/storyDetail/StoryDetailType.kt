package com.elnoro.phoenix.ema.viewmodel.storyDetail

/**
 * The stop panel a story asks for: the meter ran out, a store purchase to link to an account of
 * the market, or a subscriber-only article.
 */
sealed class StoryDetailType {
    object Meter : StoryDetailType()
    data class Subscribe(val marketName: String) : StoryDetailType()
    object Article : StoryDetailType()
}
