/*
 * Each read of client gives a new Single that builds a Google sign-in client asking for the user's
 * email when subscribed, not when read.
 */
package com.elnoro.phoenix.ema.util.ui

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import io.reactivex.Single

class GoogleSignInHelper(private val context: Context) {

    val client: Single<GoogleSignInClient>
        get() = Single.fromCallable {
            GoogleSignIn.getClient(context, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build())
        }
}
