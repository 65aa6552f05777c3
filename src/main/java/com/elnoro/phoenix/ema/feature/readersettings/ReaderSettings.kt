package com.elnoro.phoenix.ema.feature.readersettings

import android.app.Application
import com.elnoro.phoenix.ema.data.settings.SettingsStore
import com.elnoro.phoenix.ema.viewmodel.BaseViewModel

/**
 * The reader's preferences for a settings screen; the screen passes its [Params] through parametersOf.
 */
class ReaderSettings(
    application: Application,
    private val settingsStore: SettingsStore,
    private val params: Params
) : BaseViewModel(application) {

    class Params
}
