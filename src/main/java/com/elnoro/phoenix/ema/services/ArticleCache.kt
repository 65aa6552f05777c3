/*
 * Declares the subscriber status check and a revalidation whose returned Disposable the caller
 * keeps to cancel it.
 */
package com.elnoro.phoenix.ema.services

import android.content.Context
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable

/**
 * The reader's subscriber status.
 */
interface ArticleCache {
    fun isSubscribed(context: Context): Flowable<Boolean>

    fun validateSubscription(context: Context): Disposable
}
