/*
 * Pairs an EEdition result with the print edition options (URL, popup-reader flag) for
 * combineLatest in HomeViewModel.openEEdition.
 */
package com.elnoro.phoenix.ema.viewmodel.home

import com.elnoro.phoenix.ema.services.eedition.EEdition
import io.reactivex.functions.BiFunction

object EditionOptionsPairCombiner : BiFunction<EEdition, Pair<String, Boolean>, Pair<EEdition, Pair<String, Boolean>>> {
    override fun apply(eEdition: EEdition, eEditionOptions: Pair<String, Boolean>) = eEdition to eEditionOptions
}
