package com.elnoro.phoenix.ema.services.api.config.model.response

import com.elnoro.phoenix.ema.domain.DataSource

/**
 * A configured section; sections are its sub-sections.
 */
data class SectionsItem(
    val sectionId: String? = null,
    val name: String? = null,
    val url: String? = null,
    val contentType: String? = null,
    val type: String? = null,
    val dataSource: DataSource? = null,
    val sections: List<SectionsItem>? = null
)
