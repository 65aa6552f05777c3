/*
 * Paywall check result: an access flag plus an optional stop panel type and meter count.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option

import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailType

data class PaywallResponse(val allowAccess : Boolean, val stopPanelType : Option<StoryDetailType>, val meterCounts : Option<Int>)
