/*
 * Registers Koin factories for every screen-level ViewModel, each built from shared services
 * resolved by type plus the Application from androidApplication(). No instance is built when the
 * module is defined; a lambda runs only when a ViewModel of that type is requested, and the
 * owner's ViewModelStore then keeps it. Most entries take no caller input, but the player and
 * reader-settings entries destructure runtime parameters, so callers must pass them in declaration
 * order. Koin's viewModel DSL bounds its type to ViewModel, so every class registered here,
 * including the tracker, repository, session and settings classes, extends ViewModel.
 */
package com.elnoro.phoenix.ema.viewmodel.di

import com.brightcove.player.event.EventEmitter
import com.elnoro.phoenix.ema.data.settings.SettingsStore
import com.elnoro.phoenix.ema.feature.appsettings.AppSettings
import com.elnoro.phoenix.ema.feature.readersettings.ReaderSettings
import com.elnoro.phoenix.ema.feature.tracking.StoryTrackingRepository
import com.elnoro.phoenix.ema.viewmodel.section.EEditionViewModel
import com.elnoro.phoenix.ema.viewmodel.section.HomeSectionViewModel
import com.elnoro.phoenix.ema.viewmodel.section.RegularSectionViewModel
import com.elnoro.phoenix.ema.feature.video.VideoPlayerSession
import com.elnoro.phoenix.ema.services.ArticleCache
import com.elnoro.phoenix.ema.services.AuthService
import com.elnoro.phoenix.ema.services.InterstitialAdManager
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.SectionService2
import com.elnoro.phoenix.ema.services.SubscriptionService2
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.services.eedition.EEditionService
import com.elnoro.phoenix.ema.viewmodel.home.HomeViewModel
import com.elnoro.phoenix.ema.viewmodel.launch.LaunchViewModel
import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel
import com.elnoro.phoenix.ema.viewmodel.settings.SettingsViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.accountlookup.AccountLookupViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.tracking.SignInTracker
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewModel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SharedStoryDetailViewModel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailActivityViewModel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailViewModel
import com.gen.rxbilling.client.RxBilling
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Each get() is resolved against definitions in other loaded modules; a missing definition
 * surfaces as a Koin exception when that ViewModel is first requested, not at startup.
 */
val viewModelModule = module {
    // Main
    viewModel { HomeViewModel(get<SectionService2>(), get<NewsService>(), get<OmnitureService>(), get<InterstitialAdManager>(), get<EEditionService>(), androidApplication()) }
    // Explicit type arguments here make each argument's service visible at the call site and let
    // the compiler check it against the constructor.
    viewModel { EEditionViewModel(get<SectionService2>(), get<EEditionService>(), androidApplication()) }
    // Same two services as HomeSectionViewModel but in the opposite order, so each line must
    // follow its own constructor.
    viewModel { RegularSectionViewModel(get<NewsService>(), get<SectionService2>(), androidApplication()) }
    // HomeSectionViewModel takes NewsService first, then SectionService2.
    viewModel { HomeSectionViewModel(get<NewsService>(), get<SectionService2>(), androidApplication()) }
    // The only entries that need RxBilling are this one and the settings one below, both paired
    // with SubscriptionService2.
    viewModel { StoryDetailViewModel(get<NewsService>(), get<SectionService2>(), get<OmnitureService>(), get<AuthService>(), get<RxBilling>(), get<SubscriptionService2>(), androidApplication()) }
    // SettingsStore is resolved only here and, by inference, possibly in the untyped entries
    // below.
    viewModel { SettingsViewModel(get<SettingsStore>(), get<AuthService>(), get<SectionService2>(), get<OmnitureService>(), get<SubscriptionService2>(), get<RxBilling>(), androidApplication()) }
    // LaunchViewModel is the only entry here that receives ArticleCache.
    viewModel { LaunchViewModel(get<SectionService2>(), get<SubscriptionService2>(), get<ArticleCache>(), get<OmnitureService>(), androidApplication()) }

    // Story Tracking
    viewModel { StoryDetailActivityViewModel(get<SectionService2>(), get<OmnitureService>(), get<NewsService>(), androidApplication()) }
    // Untyped get() infers each type from the matching constructor parameter, so these four follow
    // the constructor's parameter order.
    viewModel { SharedStoryDetailViewModel(androidApplication(), get(), get(), get(), get()) }
    viewModel { StoryTrackingRepository(get(), get(), get(), androidApplication()) }

    // Sign In
    viewModel { SignInTracker(get(), get(), androidApplication()) }
    // Six services resolved purely by inferred type; changing the constructor's parameter types
    // changes what is injected here.
    viewModel { SignInViewModel(get(), get(), get(), get(), get(), get(), androidApplication()) }
    viewModel { PurchaseViewModel(get(), get(), get(), get(), get(), get(), get(), androidApplication()) }
    // CreateAccountViewModel and SignInViewModel both take six inferred services plus the
    // Application.
    viewModel { CreateAccountViewModel(get(), get(), get(), get(), get(), get(), androidApplication()) }

    // Player
    viewModel { (initialPlayerType: String,
                 watchId: String?,
                 playlistId: String?,
                 originUrl: String?,
                 eventEmitter: EventEmitter) ->
        VideoPlayerSession(
            initialPlayerType,
            watchId,
            playlistId,
            originUrl,
            eventEmitter,
            get(),
            androidApplication()
        )
    }

    // Settings
    viewModel { (readerSettingsParams: ReaderSettings.Params) -> ReaderSettings(androidApplication(), get(), readerSettingsParams) }
    // Unlike ReaderSettings above, AppSettings needs no runtime parameters and is built from one
    // resolved service.
    viewModel { AppSettings(androidApplication(), get()) }

    // Account Lookup
    viewModel { AccountLookupViewModel(get(), androidApplication()) }

    // On Boarding
    viewModel { OnboardingViewModel(get(), get(), get(), androidApplication()) }
}
