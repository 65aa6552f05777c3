/*
 * Copies a lead item's thumbnail onto the News given at construction, changing that News in place
 * on each call.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem

private class ThumbnailSetter(private val news: News)
  : (LeadItem) -> Unit {

  override fun invoke(it: LeadItem) {
    news.thumbnail = it.thumbnail
  }
}
