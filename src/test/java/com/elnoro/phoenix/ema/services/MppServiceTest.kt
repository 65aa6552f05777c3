package com.elnoro.phoenix.ema.services

import android.content.Context
import arrow.core.Some
import com.elnoro.phoenix.ema.data.db.PhoenixDatabase
import com.elnoro.phoenix.ema.data.network.ApiFactory
import com.elnoro.phoenix.ema.data.settings.SettingsStore
import com.elnoro.phoenix.ema.domain.mpp.LocationResult
import com.elnoro.phoenix.ema.repository.config.ServerConfigApiRepository
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepository
import com.elnoro.phoenix.ema.repository.mpp.MppApiRepository
import com.elnoro.phoenix.ema.util.crypto.CipherHelper
import com.elnoro.phoenix.ema.util.ui.GoogleSignInHelper
import com.gen.rxbilling.client.RxBillingImpl
import com.gen.rxbilling.connection.BillingClientFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.StubServers

@RunWith(RobolectricTestRunner::class)
class MppServiceTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * This field starts the servers as each test instance is built, so every test gets a running
     * server and `base` points at it.
     */
    private val base = StubServers.start()

    @After
    fun tearDown() {
        StubServers.stop()
        // Koin is stopped so the next test's application can start its own context.
        stopKoin()
    }

    private fun mppService(): MppService {
        val settings = SettingsStore(context).apply { serverBaseUrl = base }
        val database = ServerConfigDatabaseRepository(PhoenixDatabase(context))
        return MppService(context, ServerConfigApiRepository(settings, ApiFactory()), database, database,
            UserService(context, GoogleSignInHelper(context), CipherHelper(context)), MppApiRepository(ApiFactory()),
            RxBillingImpl(BillingClientFactory(context)))
    }

    @Test
    fun theConfigIsFetchedOnceStoredAndReadBackWithoutTheServer() {
        // The expected URL is `base` with "mpp/" appended, which only works because `base` ends in
        // a slash.
        assertEquals(Some("${base}mpp/"), mppService().getDomainConfig().blockingFirst().orNull()!!.baseUrl)

        StubServers.stop()
        // A new service built after the servers stop can only get this answer from the database,
        // because no server is left to fetch it from.
        assertEquals(Some("${base}mpp/"), mppService().getDomainConfig().blockingFirst().orNull()!!.baseUrl)
    }

    @Test
    fun aStoryPastTheMeterLimitIsRefusedWithTheReadersLocation() {
        val service = mppService()
        // Four different article paths, and `blockingFirst` waits for each answer before the next
        // request goes out.
        val results = (1..4).map { service.doMetering(null, null, "/news/article$it.html", null).blockingFirst() }

        assertEquals(listOf(true, true, true, false), results.map { it.allowAccess })
        // The refused story still carries the reader's location.
        assertEquals(Some(LocationResult.LocationAllowed), results.last().location)
    }
}
