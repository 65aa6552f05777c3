/*
 * Registers the settings, the local database, the Retrofit factory and the server repositories in
 * one Koin module, each as a single instance made on first request. Constructor arguments come
 * from get(), which Koin resolves by type, so each needed type must be registered in this module
 * or another loaded one. Some entries are also bound to interfaces, and entries typed by an
 * interface resolve only under that interface.
 */
package com.elnoro.phoenix.ema.di

import com.elnoro.phoenix.ema.data.db.PhoenixDatabase
import com.elnoro.phoenix.ema.data.network.ApiFactory
import com.elnoro.phoenix.ema.data.network.ServerConnectivity
import com.elnoro.phoenix.ema.data.settings.SettingsStore
import com.elnoro.phoenix.ema.repository.config.IServerConfigApiRepository
import com.elnoro.phoenix.ema.repository.config.ServerConfigApiRepository
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepository
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryQuery
import com.elnoro.phoenix.ema.repository.facebook.FacebookRepository
import com.elnoro.phoenix.ema.repository.facebook.IFacebookApiRepository
import com.elnoro.phoenix.ema.repository.info.IServerSectionApiRepository
import com.elnoro.phoenix.ema.repository.info.ServerSectionApiRepository
import com.elnoro.phoenix.ema.repository.info.ServerSectionDatabaseRepository
import com.elnoro.phoenix.ema.repository.info.ServerSectionDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.repository.mpp.MppApiRepository
import com.elnoro.phoenix.ema.repository.signin.SocialSignInApiRepository
import com.elnoro.phoenix.ema.repository.story.IStoryRepository
import com.elnoro.phoenix.ema.repository.story.StoryRepository
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * The settings, the local store and the repositories of the servers.
 */
val repositoryModule = module {
    // This is built with the application context given to Koin, and so is the database below.
    single { SettingsStore(androidContext()) }
    single { PhoenixDatabase(androidContext()) }
    single { ApiFactory() }
    single { ServerConnectivity(get()) }

    single { ServerConfigApiRepository(get(), get()) } bind IServerConfigApiRepository::class
    // One instance answers both the query and the command interface, so readers and writers share
    // it.
    single { ServerConfigDatabaseRepository(get()) } bind ServerConfigDatabaseRepositoryQuery::class bind
            ServerConfigDatabaseRepositoryCommand::class
    // This is registered under the interface type only, so asking for the concrete class does not
    // resolve from this entry.
    single<IServerSectionApiRepository> { ServerSectionApiRepository(get(), get()) }
    single { ServerSectionDatabaseRepository(get()) } bind ServerSectionDatabaseRepositoryCommand::class
    single { FacebookRepository(get(), get()) } bind IFacebookApiRepository::class
    single { MppApiRepository(get()) }
    single { SocialSignInApiRepository(get()) }
    single<IStoryRepository> { StoryRepository(get()) }
}
