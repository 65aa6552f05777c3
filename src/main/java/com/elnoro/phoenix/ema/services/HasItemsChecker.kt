package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.services.api.info.model.response.SectionsItem

// A section without an item list fails the cast and throws.
internal object HasItemsChecker : (SectionsItem) -> Boolean by { it.items?.isNotEmpty() as Boolean }
