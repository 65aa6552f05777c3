/*
 * HomeAction carrying an optional MoreOptionsSection (an arrow Option, never null) together with
 * an eEditionUrl string.
 */
package com.elnoro.phoenix.ema.viewmodel.home

import arrow.core.Option
import com.elnoro.phoenix.ema.services.api.config.model.response.MoreOptionsSection

data class CreateView(
    val moreOptionsSection: Option<MoreOptionsSection>,
    val eEditionUrl: String
) : HomeAction()
