/*
 * HomeAction pairing an Ads value with the section name it belongs to.
 */
package com.elnoro.phoenix.ema.viewmodel.home

import com.elnoro.phoenix.ema.services.api.config.model.response.Ads

data class ShowAds(
    val ad: Ads,
    val sectionName: String
) : HomeAction()
