package com.elnoro.phoenix.ema.util.common

import android.net.Uri

object SectionNameFormatter {

    /**
     * A section name, page title or link as shown and tracked: surrounding blanks removed.
     */
    fun format(text: String): String = text.trim()

    /**
     * The title for a link opened in the in-app browser: its host, or the link itself without one.
     */
    fun fromUrl(url: String): String = Uri.parse(format(url)).host ?: format(url)

    /**
     * A section title as tracked.
     */
    fun getFormattedSectionName(sectionName: String): String = format(sectionName)
}
