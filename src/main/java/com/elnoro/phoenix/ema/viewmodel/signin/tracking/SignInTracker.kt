package com.elnoro.phoenix.ema.viewmodel.signin.tracking

import android.app.Application
import com.elnoro.phoenix.ema.services.SectionService2
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.viewmodel.BaseViewModel

/**
 * The analytics of the sign-in screens; one instance per owner.
 */
class SignInTracker(
    private val omnitureService: OmnitureService,
    private val sectionService: SectionService2,
    application: Application
) : BaseViewModel(application)
