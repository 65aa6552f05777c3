package com.elnoro.phoenix.ema.services.api.config.model.response

/**
 * The tabs of the app: the Home tab (multisection), the configured sections and More Options.
 */
data class SectionsInfo(
    val multisection: Multisection? = null,
    val moreOptionsSection: MoreOptionsSection? = null,
    val sections: List<SectionsItem>? = null
)

/**
 * The Home tab: which sections it shows, how many stories each, and the top-story section.
 */
data class Multisection(
    val name: String? = null,
    val sectionsShown: Int? = null,
    val storiesShown: Int? = null,
    val topStoriesShown: Int? = null,
    val topStorySectionId: String? = null
)

/**
 * The More Options tab; isFirst puts it before the other tabs.
 */
data class MoreOptionsSection(val name: String? = null, val enabled: Boolean? = null, val isFirst: Boolean? = null)
