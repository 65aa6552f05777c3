package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.services.api.info.model.response.SectionsItem

// A section without an item list has no items.
internal object HasItemsChecker : (SectionsItem) -> Boolean by { it.items?.isNotEmpty() == true }
