/*
 * Passes a view state to the purchase screen. Only a Fragment host that is a PurchaseFragment gets
 * showViewState; an Activity host or any other fragment is ignored.
 */
package com.elnoro.phoenix.ema.view.signin.purchase.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.view.action.ViewAction
import com.elnoro.phoenix.ema.view.signin.purchase.PurchaseFragment
import com.elnoro.phoenix.ema.viewmodel.BaseViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewState

/**
 * Shows the purchase view state on the purchase screen.
 */
object ViewStateHandler : ViewAction<PurchaseViewState> {
    override fun handleView(data: PurchaseViewState, host: Either<Activity, Fragment>, viewModel: BaseViewModel) {
        host.fold({}, { (it as? PurchaseFragment)?.showViewState(data) })
    }
}
