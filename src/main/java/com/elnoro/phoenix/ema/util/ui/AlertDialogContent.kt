package com.elnoro.phoenix.ema.util.ui

/**
 * A dialog to show; id comes back to the button listeners so they know which dialog was answered.
 */
data class AlertDialogContent(
        val title: String,
        val message: String,
        val positiveButtonText: String?,
        val negativeButtonText: String? = null,
        val neutralButtonText: String? = null,
        val cancelable: Boolean = true,
        val id: Int = 0
)
