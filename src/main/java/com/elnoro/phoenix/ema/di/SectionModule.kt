package com.elnoro.phoenix.ema.di

import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.SectionService
import com.elnoro.phoenix.ema.services.SectionService2
import com.elnoro.phoenix.ema.services.eedition.EEditionService
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * The services of the configured sections and their stories, one instance each.
 */
val sectionModule = module {
    single { SectionService() } bind SectionService2::class
    single { NewsService() }
    single { EEditionService(get(), get(), get()) }
}
