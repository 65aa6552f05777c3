/*
 * Checks that `format` trims surrounding spaces and otherwise leaves a link whole, and that
 * `fromUrl` titles a link by its host.
 */
package com.elnoro.phoenix.ema.util.common

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SectionNameFormatterTest {

    @Test
    fun aLinkStaysOpenableAndIsTitledByItsHost() {
        // The padding on both sides, together with the path and query, shows that only the spaces
        // are removed.
        val link = " https://www.example.com/news/Local?id=42 "
        assertEquals("https://www.example.com/news/Local?id=42", SectionNameFormatter.format(link))
        assertEquals("www.example.com", SectionNameFormatter.fromUrl(link))
        assertEquals("Sports", SectionNameFormatter.format(" Sports "))
    }
}
