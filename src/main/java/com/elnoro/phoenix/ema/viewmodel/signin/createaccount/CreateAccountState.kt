package com.elnoro.phoenix.ema.viewmodel.signin.createaccount

import arrow.core.None
import arrow.core.Option
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent

/**
 * What the create-account screen shows: its dialog, the progress flags, the market and the
 * agreement links (matcher text to URL).
 */
data class CreateAccountState(
        val alertDialog: AlertDialogContent? = null,
        val progress: Option<Boolean> = None,
        val syncProgress: Option<Boolean> = None,
        val signInProgress: Option<Boolean> = None,
        val isLoading: Boolean = false,
        val email: String = "",
        val name: String = "",
        val marketName: String = "",
        val marketUrl: String = "",
        val agreements: List<Pair<String, String>> = emptyList()
)
