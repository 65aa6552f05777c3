/*
 * Passes an access state to the purchase screen. Only a Fragment host that is a PurchaseFragment
 * gets showAccessState; an Activity host or any other fragment leaves the screen as it is.
 */
package com.elnoro.phoenix.ema.view.signin.purchase.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.view.action.ViewAction
import com.elnoro.phoenix.ema.view.signin.purchase.PurchaseFragment
import com.elnoro.phoenix.ema.viewmodel.BaseViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseAccessState

/**
 * Shows the reader's access (subscribed, offline) on the purchase screen.
 */
object AccessStateHandler : ViewAction<PurchaseAccessState> {
    override fun handleView(data: PurchaseAccessState, host: Either<Activity, Fragment>, viewModel: BaseViewModel) {
        host.fold({}, { (it as? PurchaseFragment)?.showAccessState(data) })
    }
}
