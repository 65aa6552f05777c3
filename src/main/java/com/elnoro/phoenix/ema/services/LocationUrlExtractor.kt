package com.elnoro.phoenix.ema.services

import okhttp3.d0

internal object LocationUrlExtractor : (d0) -> String {
  /**
   * Applies no null check, parsing or fallback to the returned string.
   */
  override fun invoke(response: d0): String =
    response.e()
}
