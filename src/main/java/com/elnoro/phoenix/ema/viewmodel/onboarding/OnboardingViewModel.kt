package com.elnoro.phoenix.ema.viewmodel.onboarding

import android.app.Application
import com.elnoro.phoenix.ema.services.SectionService2
import com.elnoro.phoenix.ema.services.SubscriptionService2
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.viewmodel.BaseViewModel

/**
 * The onboarding screen's view model.
 */
class OnboardingViewModel(
    private val sectionService: SectionService2,
    private val subscriptionService: SubscriptionService2,
    private val omnitureService: OmnitureService,
    application: Application
) : BaseViewModel(application)
