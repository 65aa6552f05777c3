/*
 * Registers the app's services in a Koin module, each as a single instance built on first request
 * with arguments resolved by type. Several are registered only under an interface, such as
 * UserService as AuthService, so callers must ask for that interface. The one factory entry builds
 * a new GestureDetector for each request from an Activity passed as a parameter. The cast throws
 * ClassCastException if that activity does not implement OnGestureListener.
 */
package com.elnoro.phoenix.ema.di

import android.app.Activity
import android.view.GestureDetector
import com.elnoro.phoenix.ema.services.AccountRepository
import com.elnoro.phoenix.ema.services.ActiveSubscriptionService
import com.elnoro.phoenix.ema.services.AdViewManager
import com.elnoro.phoenix.ema.services.ArticleCache
import com.elnoro.phoenix.ema.services.AuthService
import com.elnoro.phoenix.ema.services.InterstitialAdManager
import com.elnoro.phoenix.ema.services.MppService
import com.elnoro.phoenix.ema.services.MppService2
import com.elnoro.phoenix.ema.services.PaywallService
import com.elnoro.phoenix.ema.services.PaywallService2
import com.elnoro.phoenix.ema.services.SocialSignInService
import com.elnoro.phoenix.ema.services.SubscriptionService
import com.elnoro.phoenix.ema.services.SubscriptionService2
import com.elnoro.phoenix.ema.services.UserService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.billing.SecurityHelper
import com.elnoro.phoenix.ema.util.crypto.CipherHelper
import com.elnoro.phoenix.ema.util.ui.GoogleSignInHelper
import com.gen.rxbilling.client.RxBilling
import com.gen.rxbilling.client.RxBillingImpl
import com.gen.rxbilling.connection.BillingClientFactory
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * The services the view models and screens get, one instance each, under the interface names their callers use.
 */
val serviceModule = module {
    // This is also bound to SubscriptionService2, so both types get the same instance.
    single { SubscriptionService(get(), get(), get()) } bind SubscriptionService2::class
    single<AuthService> { UserService(androidContext(), get(), get()) }
    // This takes the application context plus six more arguments resolved by type.
    single { MppService(androidContext(), get(), get(), get(), get(), get(), get()) } bind MppService2::class
    single<AccountRepository> { SocialSignInService(get(), get(), get(), get()) }
    // This is reachable only as ArticleCache, because the class name itself is not registered.
    single<ArticleCache> { ActiveSubscriptionService(get(), get()) }
    single<PaywallService2> { PaywallService(get(), get(), get(), get()) }
    // One instance for the fragments that load the ads and the rows that show them
    single { AdViewManager() }
    single { InterstitialAdManager() }
    single { OmnitureService() }

    // RxBilling gets its billing clients from a factory built on the application context.
    single<RxBilling> { RxBillingImpl(BillingClientFactory(androidContext())) }
    single { CipherHelper(androidContext()) }
    single { SecurityHelper() }
    single { GoogleSignInHelper(androidContext()) }
    // HomeActivity passes itself: the context and the listener of its gestures
    factory { (activity: Activity) -> GestureDetector(activity, activity as GestureDetector.OnGestureListener) }
}
