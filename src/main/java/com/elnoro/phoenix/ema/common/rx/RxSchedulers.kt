package com.elnoro.phoenix.ema.common.rx

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The app's schedulers. api and background run on the io pool; mainThread is ui.
 */
object RxSchedulers {
    fun io(): Scheduler = Schedulers.io()
    fun api(): Scheduler = Schedulers.io()
    fun background(): Scheduler = Schedulers.io()
    fun computation(): Scheduler = Schedulers.computation()
    fun newThread(): Scheduler = Schedulers.newThread()
    fun ui(): Scheduler = AndroidSchedulers.mainThread()
    fun mainThread(): Scheduler = AndroidSchedulers.mainThread()
}
