/*
 * A supplier that returns String.emptyString() on each call.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.util.common.emptyString

internal object EmptyStringProvider : () -> String {
  override fun invoke(): String = String.emptyString()
}
