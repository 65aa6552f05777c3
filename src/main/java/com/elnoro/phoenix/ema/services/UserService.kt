/*
 * Keeps the signed-in user for the app, holding it in memory and persisting its identity, names,
 * provider, social tokens and digital-access fields in the private "signin" shared preferences,
 * with identifiers and secrets passed through CipherHelper. logIn writes the encrypted record,
 * setCurrentUser caches the user and saves its access fields, and currentUser serves the cached
 * user or rebuilds one from the stored record. Logging out signs out of the provider that signed
 * in, chosen from the argument or the stored provider name, then clears both the memory copy and
 * every stored key. markLoggedIn and isLoggedIn share a separate flag that logout also removes.
 */
package com.elnoro.phoenix.ema.services

import android.content.Context

import arrow.core.Either
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.toOption

import com.facebook.login.LoginManager
import com.elnoro.phoenix.ema.domain.mpp.AccountSubscriptionInfo
import com.elnoro.phoenix.ema.domain.mpp.ActiveStatusInfo
import com.elnoro.phoenix.ema.domain.mpp.DefaultSubscriptionInfo
import com.elnoro.phoenix.ema.domain.mpp.MppAccessPeriod
import com.elnoro.phoenix.ema.domain.mpp.MppUserDetails
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.domain.signin.social.Provider
import com.elnoro.phoenix.ema.util.crypto.CipherHelper
import com.elnoro.phoenix.ema.util.ui.GoogleSignInHelper

import io.reactivex.Flowable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import org.koin.core.KoinComponent

class UserService(
    private val context: Context,
    private val googleSignInHelper: GoogleSignInHelper,
    private val cipherHelper: CipherHelper
) : AuthService, KoinComponent {

    /**
     * In-memory copy of the user set by setCurrentUser; empty until then and after any logout.
     */
    private var cachedUser: Option<User> = Option.empty()


    private fun clearSession() {
        cachedUser = Option.empty()
        clearPreferences()
    }

    private fun logOutFacebook() {
        LoginManager.getInstance().logOut()
        clearSession()
    }

    private fun readSavedProvider(): String? {
         return context.getSharedPreferences("signin", Context.MODE_PRIVATE)
            .getString("provider", null)
    }

    /**
     * Rebuilds a user from the encrypted preferences, returning None when no session is stored.
     */
    private fun loadStoredUser(): Option<User> {
        val signInPref = context.getSharedPreferences("signin", Context.MODE_PRIVATE)

        return signInPref
            .getString("mpp_session", null)
            ?.let {
                // Both decryptions are zipped and awaited with blockingSingle, so this blocks the
                // caller until CipherHelper emits.
                cipherHelper.decrypt(it)
                    .zipWith(
                        cipherHelper.decrypt(signInPref.getString("mpp_user_id", null)!!),
                        BiFunction<String, String, Pair<String, String>> { t1, t2 -> Pair(t1, t2) })
                    .map {
                        // The decrypted session fills the first slot and the decrypted user id the
                        // fifth, matching how logIn encrypts sessionId into mpp_session and
                        // accountReference into mpp_user_id.
                        User(
                            it.first,
                            signInPref.getString("mpp_first_name", null).toOption(),
                            signInPref.getString("mpp_last_name", null).toOption(),
                            None,
                            it.second,

                            signInPref.getString("mpp_digital_access_title", null).let {title ->
                                if (title == null) {
                                    // No stored access title means no subscription details, given
                                    // as an empty right-hand list.
                                    Either.right(emptyList())
                                } else {
                                    // With a title stored, one MppUserDetails entry is rebuilt
                                    // from the title and expiration and always marked "active"; it
                                    // is returned on the left side.
                                    val defaultSubscriptionInfo : Option<DefaultSubscriptionInfo> =
                                        DefaultSubscriptionInfo(
                                            title = title.toOption()
                                        ).toOption()

                                    val activeStatusInfo : ActiveStatusInfo = ActiveStatusInfo(
                                        "active"
                                    )

                                    val accessPeriod : Option<MppAccessPeriod> =
                                        MppAccessPeriod(activeStatusInfo).toOption()

                                    val accountSub: Option<AccountSubscriptionInfo> =
                                        AccountSubscriptionInfo(
                                            signInPref.getString(
                                                "mpp_digital_access_expiration",
                                                null
                                            ).toOption(),
                                            accessPeriod = accessPeriod
                                        ).toOption()

                                    Either.left(
                                        listOf(
                                            MppUserDetails(
                                                accountSub,
                                                defaultSubscriptionInfo
                                            )
                                        )
                                    )
                                }

                             }
                        ).toOption()
                    }
                    .blockingSingle()
            }
            ?: None
    }

    /**
     * Removes every sign-in key, including the signInFirstTime flag, so isLoggedIn returns false
     * afterwards; apply() writes in the background.
     */
    private fun clearPreferences() {
        val userPref = context.getSharedPreferences("signin", Context.MODE_PRIVATE)
        val editor = userPref.edit()
        editor.remove("provider")
        editor.remove("mpp_user_id")
        editor.remove("mpp_session")
        editor.remove("mpp_first_name")
        editor.remove("mpp_last_name")
        editor.remove("mpp_digital_access_title")
        editor.remove("mpp_digital_access_expiration")
        editor.remove("user_e")
        editor.remove("user_p")
        editor.remove("social_token")
        editor.remove("social_token_secret")
        editor.remove("signInFirstTime")
        editor.apply()
    }



    /**
     * Sets the flag that isLoggedIn reads; only logout removes it.
     */
    override fun markLoggedIn() {
        val userPref = context.getSharedPreferences("signin", Context.MODE_PRIVATE)
        val editor = userPref.edit()
        editor.putBoolean("signInFirstTime",true)
        editor.apply()
    }


    /**
     * Only present values are written, so an absent title or expiration leaves any earlier stored
     * value in place.
     */
    private fun saveDigitalAccessInfo(user: User){
        val digitalAccessTitleDate: Option<String> = user.digitalAccessTitle
        val digitalAccessExpirationDate : Option<String> = user.digitalAccessExpiration
        val userPref = context.getSharedPreferences("signin", Context.MODE_PRIVATE)
        val editor = userPref.edit()
        digitalAccessTitleDate.map {
            editor.putString("mpp_digital_access_title", it)
        }
        digitalAccessExpirationDate.map {
            editor.putString("mpp_digital_access_expiration", it)
        }
        editor.apply()

    }

    /**
     * The sign-out and local clear run inside the subscriber, so they happen only once the
     * helper's client Flowable emits.
     */
    override fun logOutGoogle() {
        googleSignInHelper
            .client
            .subscribe(
                Consumer {
                    it.signOut()
                    clearSession()
                }
            )
    }

    /**
     * fromCallable defers the lookup to subscription time; a user loaded from preferences is
     * returned but not put into cachedUser, so each read without a cached user goes to preferences
     * again.
     */
    override val currentUser: Flowable<Option<User>>
        get() = Flowable.fromCallable {
            when (cachedUser) {
                None -> loadStoredUser()
                is Some -> cachedUser
            }
        }

    /**
     * None when no provider was stored or after logout removed it.
     */
    override fun getSavedProvider(): Option<String> {
        return readSavedProvider().toOption()
    }


    /**
     * Stores only the in-memory user and its access fields; the session and credentials are
     * written by logIn.
     */
    override fun setCurrentUser(user: User) {
        saveDigitalAccessInfo(user)
        cachedUser = user.toOption()
    }

    /**
     * An explicit provider wins over the stored provider name; when neither exists nothing is
     * cleared. Email logins store "mpp" and Twitter logins TWITTER, so both reach the else branch
     * and only clear the session.
     */
    override fun logOutUser(provider: Option<Provider>) {
        val providerName = provider.map { it.name }.getOrElse { readSavedProvider() }

        if (providerName != null) {
            when (providerName) {
                Provider.GOOGLE.name -> logOutGoogle()
                Provider.FACEBOOK.name -> logOutFacebook()
                else -> clearSession()
            }
        }
    }

    /**
     * Encrypts the account reference and session id together, then writes them with the names and
     * provider-specific secrets in one edit; blockingSubscribe makes the call return only after
     * the edit is applied.
     */
    override fun logIn(dataBundle: Credentials) {
        val userPref = context.getSharedPreferences("signin", Context.MODE_PRIVATE)
        val editor = userPref.edit()

        Flowable
            .zip(
                cipherHelper.encrypt(dataBundle.user.accountReference),
                cipherHelper.encrypt(dataBundle.user.sessionId),
                BiFunction<String, String, Pair<String, String>> { t1, t2 -> Pair(t1, t2) })
            .map {
                editor.putString("mpp_user_id", it.first)
                editor.putString("mpp_session", it.second)
                // An absent name is passed as null, which SharedPreferences treats as removing
                // that key.
                editor.putString("mpp_first_name", dataBundle.user.firstName.getOrElse { null })
                editor.putString("mpp_last_name", dataBundle.user.lastName.getOrElse { null })
                // Credentials of any other type are stored without a provider or token.
                when (dataBundle) {
                    is TwitterCredentials -> {
                        editor.putString("provider", Provider.TWITTER.name)
                        editor.putString("social_token", cipherHelper.encrypt(dataBundle.accessToken).blockingSingle())
                        editor.putString("social_token_secret", cipherHelper.encrypt(dataBundle.secret).blockingSingle())
                    }
                    is EmailCredentials -> {
                        editor.putString("provider", "mpp")
                        editor.putString("user_e", cipherHelper.encrypt(dataBundle.email).blockingSingle())
                        editor.putString("user_p", cipherHelper.encrypt(dataBundle.password).blockingSingle())
                    }
                    is FacebookDataBundle -> {
                        editor.putString("provider", Provider.FACEBOOK.name)
                        editor.putString("social_token", cipherHelper.encrypt(dataBundle.accessToken).blockingSingle())
                    }
                    is GoogleDataBundle -> {
                        editor.putString("provider", Provider.GOOGLE.name)
                    }
                }
                editor.apply()
            }
            .blockingSubscribe()
    }

    /**
     * False when the flag was never written or the user has logged out since.
     */
    override fun isLoggedIn(): Boolean {
        val userPref = context.getSharedPreferences("signin", Context.MODE_PRIVATE)
        return userPref.getBoolean("signInFirstTime",false)
    }
}
