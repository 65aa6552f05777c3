package com.elnoro.phoenix.ema.util.billing

import android.app.Application
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SecurityHelperTest {

    @Test
    fun aPurchaseThatCannotBeVerifiedIsRefused() {
        // The key the purchase screen passes, and the way it reads the answer.
        val verified = SecurityHelper().verifyPurchase("xxxxxxxxxxxxxxxxx", """{"orderId":"GPA.1"}""", "c2lnbmF0dXJl")
                .fold({ false }) { it }
        assertFalse(verified)
    }
}
