/*
 * Signs in through MppService2 against the stub server before opening settings. It then checks the
 * account line and access label, and that the sign button signs out and clears the stored sign-in
 * state. idleUntil polls up to 400 rounds of 25 ms and returns silently on timeout, so the
 * assertions after each wait report any failure.
 */
package com.elnoro.phoenix.ema.view.settings

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.elnoro.phoenix.ema.data.settings.SettingsStore
import com.elnoro.phoenix.ema.services.AuthService
import com.elnoro.phoenix.ema.services.MppService2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubServers
import com.kansascity.extratime.R

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        StubServers.stop()
        stopKoin()
    }

    private fun idleUntil(done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun settingsShowsTheSignedInAccountAndSignsOut() {
        SettingsStore(app).serverBaseUrl = StubServers.start()
        // blockingFirst makes the sign-in finish before the activity is built, so settings opens
        // with a signed-in user.
        KoinJavaComponent.get(MppService2::class.java)
            .authenticateWithEmailAndPassword("subscriber@example.com", "reads-everything").blockingFirst()

        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val account = activity.findViewById<TextView>(R.id.settingsAccount)
        // The account line fills asynchronously.
        idleUntil { account.text.isNotEmpty() }
        assertEquals("Signed in as subscriber@example.com", account.text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.settingsAccess).text.startsWith("Subscriber"))

        // While signed in, this button signs out.
        activity.findViewById<View>(R.id.settingsSignButton).performClick()
        idleUntil { account.text.toString() == "Not signed in" }
        assertEquals("Not signed in", account.text.toString())
        // After sign-out, the current user emits an empty value.
        assertTrue(KoinJavaComponent.get(AuthService::class.java).currentUser.blockingFirst().isEmpty())
        // Nothing of the signed-out account stays stored
        assertFalse(KoinJavaComponent.get(AuthService::class.java).isLoggedIn())
        // Mode 0 is MODE_PRIVATE; the "signin" preferences must hold no entries at all.
        assertEquals(emptyMap<String, Any>(), app.getSharedPreferences("signin", 0).all)
    }
}
