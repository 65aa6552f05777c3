package com.elnoro.phoenix.ema.view.action

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.viewmodel.BaseViewModel

/**
 * Renders data on its host: Left is an activity, Right a fragment.
 */
interface ViewAction<T> {
    fun handleView(data: T, host: Either<Activity, Fragment>, viewModel: BaseViewModel)
}
