/*
 * More Options items: a failed load, a load with no items, or the list.
 */
package com.elnoro.phoenix.ema.viewmodel.section

import arrow.core.Option
import arrow.core.Try

import com.elnoro.phoenix.ema.services.api.config.model.response.MoreOptionsItem

data class EEditionMoreOptions(val options: Try<Option<List<MoreOptionsItem>>>) : EEditionState()
