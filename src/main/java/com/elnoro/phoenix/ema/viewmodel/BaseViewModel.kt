/*
 * Base for the app's view models, giving them string resources from the Application rather than
 * from a screen.
 */
package com.elnoro.phoenix.ema.viewmodel

import android.app.Application
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel

abstract class BaseViewModel(application: Application) : AndroidViewModel(application) {

    fun getString(@StringRes id: Int, vararg args: Any): String =
            getApplication<Application>().getString(id, *args)
}
