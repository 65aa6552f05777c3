/*
 * Pairs the optional more-options section with the print edition options for zipWith in
 * HomeViewModel.onAppLaunch, where the first pair produces CreateView.
 */
package com.elnoro.phoenix.ema.viewmodel.home

import arrow.core.Option
import com.elnoro.phoenix.ema.services.api.config.model.response.MoreOptionsSection
import io.reactivex.functions.BiFunction

object SectionsPairCombiner :
        BiFunction<Option<MoreOptionsSection>,
                Pair<String, Boolean>,
                Pair<Option<MoreOptionsSection>, Pair<String, Boolean>>> {
    override fun apply(moreOptionsSection: Option<MoreOptionsSection>, eEditionOptions: Pair<String, Boolean>) = moreOptionsSection to eEditionOptions
}
