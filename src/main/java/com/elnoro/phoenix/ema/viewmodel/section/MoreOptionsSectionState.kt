/*
 * State type behind EEditionViewModel's sectionState; moreOptions defaults to a success holding no
 * list.
 */
package com.elnoro.phoenix.ema.viewmodel.section

import arrow.core.Option
import arrow.core.Try

import com.elnoro.phoenix.ema.services.api.config.model.response.MoreOptionsItem

data class MoreOptionsSectionState(
    val moreOptions: Try<Option<List<MoreOptionsItem>>> = Try.just(Option.empty())
) : SectionState()
