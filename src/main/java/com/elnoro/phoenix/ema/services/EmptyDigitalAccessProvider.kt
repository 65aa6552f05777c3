/*
 * Supplies an empty user-details list, the default for subscriptions that carry none.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.mpp.MppUserDetails

internal object EmptyDigitalAccessProvider : () -> List<MppUserDetails> {
  override fun invoke() = listOf<MppUserDetails>()
}
