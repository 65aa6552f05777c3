/*
 * State asking observers to open url in the app; openEEdition posts it.
 */
package com.elnoro.phoenix.ema.viewmodel.section

data class OpenUrlInApp(val url: String) : EEditionState()
