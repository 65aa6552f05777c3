package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.mpp.Subscription

internal object EmptyDigitalAccessProvider : () -> List<Subscription> {
  /**
   * Supplies an empty list when subscriptions carry no items.
   */
  override fun invoke() = listOf<Subscription>()
}
