package com.elnoro.phoenix.ema.viewmodel.signin.accountlookup

import android.app.Application
import com.elnoro.phoenix.ema.services.MppService2
import com.elnoro.phoenix.ema.viewmodel.BaseViewModel

/**
 * The account lookup screen's view model.
 */
class AccountLookupViewModel(
    private val mppService: MppService2,
    application: Application
) : BaseViewModel(application)
