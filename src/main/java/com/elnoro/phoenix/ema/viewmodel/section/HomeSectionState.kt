/*
 * Home screen state. homeSection is mutable so HomeSectionViewModel can cache into it in place,
 * and section defaults to a success holding no list.
 */
package com.elnoro.phoenix.ema.viewmodel.section

import arrow.core.Option
import arrow.core.Try

import com.elnoro.phoenix.ema.domain.HomeSection
import com.elnoro.phoenix.ema.domain.Section

data class HomeSectionState(
    var homeSection: Option<HomeSection> = Option.empty(),
    val section: Try<Option<List<Section>>> = Try.just(Option.empty())
) : SectionState()
