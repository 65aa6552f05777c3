/*
 * Robolectric tests of HomeViewModel: the e-edition link asks an anonymous reader to sign in and
 * opens for a subscriber, losing the server gives a no-network state whose retry dismisses the
 * banner, and clearing removes its network callbacks. The fields run once per test instance, so
 * every test starts its own StubServers. homeViewModel records each emitted HomeAction in a list,
 * and await polls the list's last entry.
 */
package com.elnoro.phoenix.ema.viewmodel.home

import android.app.Application
import android.net.ConnectivityManager
import android.os.Looper
import androidx.lifecycle.LiveData
import arrow.core.Either
import arrow.core.None
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.data.settings.SettingsStore
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.domain.mpp.EntitlementInfo
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.AuthService
import com.elnoro.phoenix.ema.services.SectionService2
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.viewmodel.section.RegularSectionState
import com.elnoro.phoenix.ema.viewmodel.section.RegularSectionViewModel
import com.elnoro.phoenix.ema.viewmodel.section.SectionState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import server.StubServers

@RunWith(RobolectricTestRunner::class)
class HomeViewModelTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val koin = KoinContextHandler.get()
    private val base = StubServers.start()

    @After
    fun tearDown() {
        StubServers.stop()
        stopKoin()
    }

    /** A view model over the stored config of the stand-in server, recording every action it sends. */
    private fun homeViewModel(actions: MutableList<HomeAction>): HomeViewModel {
        SettingsStore(app).serverBaseUrl = base
        // blockingFirst waits for the first load of sections, so they are in place before the view
        // model is built.
        koin.get<SectionService2>().getSectionsCacheFirst(false).blockingFirst()
        return HomeViewModel(koin.get(), koin.get(), koin.get(), koin.get(), koin.get(), app)
                .also { vm -> vm.viewState.observeForever { actions += it } }
    }

    /**
     * Runs up to 200 rounds of idling and 25 ms sleeps, about 5 seconds, and checks only the
     * newest value. The throw after fail is needed because JUnit's fail is typed void, not
     * Nothing, while the function must return T.
     */
    private fun <T> await(values: List<T>, what: (T) -> Boolean): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            values.lastOrNull()?.takeIf(what)?.let { return it }
            Thread.sleep(25)
        }
        fail("not reached; seen $values")
        throw AssertionError()
    }

    @Test
    fun theEEditionAsksAnAnonymousReaderToSignInThenOpensForTheSignedInSubscriber() {
        val actions = mutableListOf<HomeAction>()
        val viewModel = homeViewModel(actions)

        // No user is set yet, so the expected reply is Start.
        viewModel.openEEdition("${base}eedition/", "Home", OmnitureService.PageLevel.Home)
        await(actions) { it is Start }

        koin.get<AuthService>().setCurrentUser(User("session", None, None, None, "reader",
                Either.right(listOf(EntitlementInfo("eEdition", "e-edition", "2026-01-01", "2027-01-01")))))
        viewModel.onSignInCompleted()
        // The URL from the first call comes back, so the view model kept it while sign-in ran.
        assertEquals(OpenUrlInApp("${base}eedition/"), await(actions) { it is OpenUrlInApp })
    }

    @Test
    fun withoutTheServerTheBannerStateIsSentAndItsRetryAsksForAReload() {
        val actions = mutableListOf<HomeAction>()
        val viewModel = homeViewModel(actions)
        PhoenixApplication.sections.clear()
        // Keyed by name: a section without a name throws at !!, and of two sections with the same
        // name the later one wins.
        PhoenixApplication.sections.putAll(koin.get<SectionService2>().getSectionsCacheFirst(true).blockingFirst()
                .orNull()!!.associateBy { it.name!! })
        // The base URL ends in ":<port>/". For ":41234/", substringAfterLast gives "41234/", which
        // is trimmed to 41234, so the server can be restarted where the stored URL points.
        val port = base.substringAfterLast(':').trimEnd('/').toInt()
        StubServers.stop()

        viewModel.onAppLaunch(app)
        assertEquals(NetworkAvailability(false), await(actions) { it is NetworkAvailability })

        // The banner's retry (Dismiss) reloads the shown section, now from the server again
        viewModel.retryLoading()
        // Read without idling, so Dismiss must reach the list during retryLoading.
        assertEquals(Dismiss, actions.last())
        StubServers.start(port)
        val sections = RegularSectionViewModel(koin.get(), koin.get(), app)
        val states = mutableListOf<SectionState>().also { list -> sections.liveData.observeForever { list += it } }
        sections.refreshSectionContent("sports", "Sports", "")
        // The first state is taken, whatever it is. A failed load rethrows its error, and an empty
        // result fails at !!.
        val section = (await(states) { true } as RegularSectionState).section.fold({ throw it }, { it }).orNull()!!
        assertEquals(DataSource.NETWORK, section.dataSource)
        assertTrue(section.news.isNotEmpty())
    }

    @Test
    fun clearingTheViewModelReleasesBothNetworkWatches() {
        val actions = mutableListOf<HomeAction>()
        val viewModel = homeViewModel(actions)
        PhoenixApplication.sections.putAll(koin.get<SectionService2>().getSectionsCacheFirst(true).blockingFirst()
                .orNull()!!.associateBy { it.name!! })
        viewModel.onAppLaunch(app)
        await(actions) { it is NetworkAvailability }

        // onCleared is protected, so it is called by reflection.
        ReflectionHelpers.callInstanceMethod<Unit>(viewModel, "onCleared")
        assertTrue(shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.isEmpty())
        PhoenixApplication.sections.clear()
    }
}
