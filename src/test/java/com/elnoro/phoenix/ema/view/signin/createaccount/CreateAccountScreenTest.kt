/*
 * Robolectric test that opens CreateAccountActivity for a reader signed in by email and password
 * and expects the failed-sync alert. It first runs LaunchActivity against StubServers until that
 * screen starts its next activity. It then signs the reader in through MppService2 and hands the
 * user to AuthService, both taken from the running Koin container, and only then builds the
 * screen. tearDown stops the servers and Koin.
 */
package com.elnoro.phoenix.ema.view.signin.createaccount

import com.elnoro.phoenix.ema.runLooperUntil
import android.app.Application
import android.os.Looper
import android.widget.TextView
import com.elnoro.phoenix.ema.data.settings.SettingsStore
import com.elnoro.phoenix.ema.services.AuthService
import com.elnoro.phoenix.ema.services.MppService2
import com.elnoro.phoenix.ema.view.launch.LaunchActivity
import com.kansascity.extratime.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StubServers

@RunWith(RobolectricTestRunner::class)
class CreateAccountScreenTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        StubServers.stop()
        stopKoin()
    }

    /**
     * Callers treat a null result as not reached: assertNotNull or the !! on the dialog fails the
     * test.
     */
    private fun <T> runUntil(done: () -> T?): T? = runLooperUntil(5000, done)

    @Test
    fun aSignedInReaderWithoutAStorePurchaseGetsTheFailedSyncDialog() {
        SettingsStore(app).serverBaseUrl = StubServers.start()
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        assertNotNull(runUntil { shadowOf(app).nextStartedActivity })
        val koin = KoinContextHandler.get()
        val reader = koin.get<MppService2>().authenticateWithEmailAndPassword("reader@example.com", "reads-some").blockingFirst()
        koin.get<AuthService>().setCurrentUser(reader)

        Robolectric.buildActivity(CreateAccountActivity::class.java).setup()
        // getLatestDialog can still return a dialog that is not showing, so only a showing one
        // ends the wait.
        val dialog = runUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }

        assertEquals(app.getString(R.string.failed_sync),
                dialog!!.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
        assertEquals(app.getString(R.string.failed_sync_message),
                dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }
}
