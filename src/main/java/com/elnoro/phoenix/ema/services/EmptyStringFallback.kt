/*
 * A supplier that returns String.emptyString(), for use as a getOrElse default.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.util.common.emptyString

internal object EmptyStringFallback : () -> String {
  override fun invoke(): String =
    String.emptyString()
}
