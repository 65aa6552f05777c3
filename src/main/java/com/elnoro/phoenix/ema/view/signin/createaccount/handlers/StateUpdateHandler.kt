/*
 * A ViewAction that hands the create-account state to CreateAccountFragment.showState.
 */
package com.elnoro.phoenix.ema.view.signin.createaccount.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.view.action.ViewAction
import com.elnoro.phoenix.ema.view.signin.createaccount.CreateAccountFragment
import com.elnoro.phoenix.ema.viewmodel.BaseViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountState

/**
 * Shows the create-account state on the create-account screen.
 */
object StateUpdateHandler : ViewAction<CreateAccountState> {
    override fun handleView(data: CreateAccountState, host: Either<Activity, Fragment>, viewModel: BaseViewModel) {
        // An activity host is ignored, and a fragment host gets the state only if it is a
        // CreateAccountFragment, so any other fragment is left untouched.
        host.fold({}, { (it as? CreateAccountFragment)?.showState(data) })
    }
}
