package com.elnoro.phoenix.ema.viewmodel.signin.purchase

/**
 * Whether the reader has access, is offline, and is signed in.
 */
data class PurchaseAccessState(
        val isSubscribed: Boolean = false,
        val isNotOnline: Boolean = false,
        val isLoggedIn: Boolean = false
)
