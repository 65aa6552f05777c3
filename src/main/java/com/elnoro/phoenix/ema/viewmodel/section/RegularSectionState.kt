/*
 * State for one section load; it defaults to a success holding no section.
 */
package com.elnoro.phoenix.ema.viewmodel.section

import arrow.core.Option
import arrow.core.Try

import com.elnoro.phoenix.ema.domain.Section

data class RegularSectionState(val section: Try<Option<Section>> = Try.just(Option.empty())) : SectionState()
