/*
 * Pairs one EEdition with a (String, Boolean) pair into a nested Pair without changing either
 * value, and serves as the combiner for EEditionViewModel's combineLatest call.
 */
package com.elnoro.phoenix.ema.viewmodel.section

import com.elnoro.phoenix.ema.services.eedition.EEdition

import io.reactivex.functions.BiFunction

object EEditionOptionsCombiner :
    BiFunction<EEdition, Pair<String, Boolean>, Pair<EEdition, Pair<String, Boolean>>> {
    override fun apply(
        eEdition: EEdition,
        eEditionOptions: Pair<String, Boolean>
    ): Pair<EEdition, Pair<String, Boolean>> {
        return eEdition to eEditionOptions
    }
}
