/*
 * Turns a section's nullable items into an Arrow Option: null gives None, while an empty list
 * still gives Some.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option
import arrow.core.toOption
import com.elnoro.phoenix.ema.services.api.commons.model.NewsAPI
import com.elnoro.phoenix.ema.services.api.info.model.response.SectionsItem

internal object OptionalItems : (SectionsItem) -> Option<List<NewsAPI>> by { it.items.toOption() }
