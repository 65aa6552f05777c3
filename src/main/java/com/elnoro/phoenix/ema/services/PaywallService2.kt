package com.elnoro.phoenix.ema.services

import android.content.Context

import arrow.core.Option

import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailType

import io.reactivex.Flowable

/**
 * Revamped Paywall Service
 */
interface PaywallService2 {

    /**
     * Checks which paywall view is active for the given story.
     */
    fun checkPaywall(context: Context, news: News): Flowable<PaywallResponse>

    /**
     * Checks whether a paywall should be displayed for the given story detail type.
     */
    fun checkStoryPaywall(context: Context, storyDetailType: StoryDetailType): Flowable<Option<StoryDetailType>>


}
