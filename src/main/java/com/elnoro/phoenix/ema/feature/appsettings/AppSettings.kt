package com.elnoro.phoenix.ema.feature.appsettings

import android.app.Application
import com.elnoro.phoenix.ema.data.settings.SettingsStore
import com.elnoro.phoenix.ema.viewmodel.BaseViewModel

/**
 * The app's preferences for a settings screen; one instance per owner (registered with viewModel).
 */
class AppSettings(
    application: Application,
    private val settingsStore: SettingsStore
) : BaseViewModel(application)
