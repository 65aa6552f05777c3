package com.elnoro.phoenix.ema.viewmodel.signin.purchase

import arrow.core.None
import arrow.core.Option
import com.android.billingclient.api.SkuDetails
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionProduct
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent

/**
 * What the purchase screen shows: the products with the store's details, the links, and the
 * progress, success, cancel and retry flags.
 */
data class PurchaseViewState(
        val alertDialog: AlertDialogContent? = null,
        val showProgress: Option<Boolean> = None,
        val showSuccess: Option<Boolean> = None,
        val showSubscribeCancel: Option<Boolean> = None,
        val showRetry: Option<Boolean> = None,
        val marketName: String = "",
        val marketUrl: String = "",
        val termsOfService: String = "",
        val privacyPolicy: String = "",
        val products: List<Pair<SubscriptionProduct, SkuDetails>> = emptyList()
)
