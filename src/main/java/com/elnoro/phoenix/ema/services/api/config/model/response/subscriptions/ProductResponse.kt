/*
 * Describes one product by SKU id, title, description and introductory description, each read from
 * its named JSON key.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response.subscriptions

import com.squareup.moshi.Json

/**
 * Each field defaults to null when its key is absent.
 */
data class ProductResponse(@Json(name = "introductory_description") val introductoryDescription: String? = null,
                           @Json(name = "description") val description: String? = null,
                           @Json(name = "sku_id") val skuId: String? = null,
                           @Json(name = "title") val title: String? = null)
