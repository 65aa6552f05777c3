package com.elnoro.phoenix.ema

import android.app.Application
import android.content.Context
import com.elnoro.phoenix.ema.di.repositoryModule
import com.elnoro.phoenix.ema.di.sectionModule
import com.elnoro.phoenix.ema.di.serviceModule
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.viewmodel.di.viewModelModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * The app object: starts Koin and holds the configured sections by name and the home section's name.
 */
class PhoenixApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        appContext = applicationContext
        startKoin {
            androidContext(this@PhoenixApplication)
            modules(listOf(repositoryModule, serviceModule, sectionModule, viewModelModule))
        }
    }

    companion object {
        lateinit var instance: PhoenixApplication
        lateinit var appContext: Context

        /** The configured sections by name, in tab order. */
        val sections = LinkedHashMap<String, Section>()

        /** The name of the configured home section (the multisection). */
        var homeSectionName: String = "Home"

        /** The adhesion ad slides up once per process. */
        var showAdhesionAnimation = true
    }
}
