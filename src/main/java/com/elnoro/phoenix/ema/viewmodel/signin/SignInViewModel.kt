/*
 * Drives the sign-in screens through one SignInState stream. Each action first sets a progress
 * state and then replaces it with signed in, a message or an error, each built fresh so no flag or
 * text carries over. Email sign-in and password reset go to the MPP service, and Google and other
 * social sign-ins go to the account repository. Each call takes the first result of its stream on
 * the API scheduler and delivers it on the UI thread. Blank input is refused before any call is
 * made, and every subscription is disposed when the view model is cleared.
 */
package com.elnoro.phoenix.ema.viewmodel.signin

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.common.rx.RxSchedulers as SchedulerProvider
import com.elnoro.phoenix.ema.domain.mpp.ForgottenPasswordResult
import com.elnoro.phoenix.ema.domain.signin.social.Provider
import com.elnoro.phoenix.ema.exception.mpp.MppException
import com.elnoro.phoenix.ema.services.AccountRepository
import com.elnoro.phoenix.ema.services.AuthService
import com.elnoro.phoenix.ema.services.MppService2
import com.elnoro.phoenix.ema.services.SectionService2
import com.elnoro.phoenix.ema.services.SubscriptionService2
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.viewmodel.BaseViewModel
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.kansascity.extratime.R
import io.reactivex.disposables.CompositeDisposable

/**
 * What the sign-in screens show: progress, an error, the forgotten-password answer, or that the user
 * is signed in (the screen then returns RESULT_OK).
 */
data class SignInState(
    val progress: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val signedIn: Boolean = false
)

/**
 * Email sign-in goes through the MPP service, which stores the user with its credentials; social
 * sign-in goes through the social sign-in service, which does the same.
 */
class SignInViewModel(
    private val omnitureService: OmnitureService,
    private val subscriptionService: SubscriptionService2,
    private val sectionService: SectionService2,
    private val socialSignInService: AccountRepository,
    private val userService: AuthService,
    private val mppService: MppService2,
    application: Application
) : BaseViewModel(application) {

    /**
     * Starts with the default state, so an observer sees an idle screen before any action.
     */
    private val stateLiveData = MutableLiveData<SignInState>(SignInState())
    private val disposables = CompositeDisposable()

    val state: LiveData<SignInState>
        get() = stateLiveData

    fun signIn(email: String, password: String) {
        // Checked before trimming, so an email of only spaces counts as blank; the password is
        // sent untrimmed.
        if (email.isBlank() || password.isBlank()) {
            stateLiveData.value = SignInState(error = getString(R.string.sign_in_empty_fields))
            return
        }
        stateLiveData.value = SignInState(progress = true)
        // firstOrError turns an empty stream into an error, which errorText shows as the generic
        // failure.
        disposables.add(mppService.authenticateWithEmailAndPassword(email.trim(), password)
            .firstOrError()
            .subscribeOn(SchedulerProvider.api())
            .observeOn(SchedulerProvider.ui())
            .subscribe(
                { stateLiveData.value = SignInState(signedIn = true) },
                { stateLiveData.value = SignInState(error = errorText(it)) }
            ))
    }

    fun handleGoogleSignIn(completedTask: Task<GoogleSignInAccount>) {
        try {
            // A null account or a missing ID token ends here with no state change, so the screen
            // stays as it was.
            completedTask.getResult(ApiException::class.java)?.idToken?.let { signInWithProvider(Provider.GOOGLE, it) }
        } catch (error: ApiException) {
            // A cancel by the user shows no error
            if (error.statusCode != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                stateLiveData.value = SignInState(error = getString(R.string.sign_in_failed))
            }
        }
    }

    fun signInWithProvider(provider: Provider, token: String, secret: String = "secret") {
        stateLiveData.value = SignInState(progress = true)
        // The repository answers with an optional user: an empty answer shows the
        // account-not-found message, and a user means signed in.
        disposables.add(socialSignInService.signIn(provider, token, secret)
            .firstOrError()
            .subscribeOn(SchedulerProvider.api())
            .observeOn(SchedulerProvider.ui())
            .subscribe(
                { user ->
                    stateLiveData.value = user.fold(
                        { SignInState(error = getString(R.string.sign_in_account_not_found)) },
                        { SignInState(signedIn = true) })
                },
                { stateLiveData.value = SignInState(error = errorText(it)) }
            ))
    }

    fun resetPassword(email: String) {
        if (email.isBlank()) {
            stateLiveData.value = SignInState(error = getString(R.string.sign_in_empty_fields))
            return
        }
        stateLiveData.value = SignInState(progress = true)
        // The trimmed email is both sent and shown in the resulting message.
        disposables.add(mppService.triggerForgottenPassword(email.trim())
            .firstOrError()
            .subscribeOn(SchedulerProvider.api())
            .observeOn(SchedulerProvider.ui())
            .subscribe(
                { stateLiveData.value = SignInState(message = resetText(it, email.trim())) },
                { stateLiveData.value = SignInState(error = errorText(it)) }
            ))
    }

    /**
     * Only a code of exactly "200" counts as sent. An absent code becomes empty and, like any
     * other code such as "404", shows the unknown-email message.
     */
    private fun resetText(result: ForgottenPasswordResult, email: String): String =
        if (result.code.getOrElse { "" } == "200") getString(R.string.reset_password_sent, email)
        else getString(R.string.reset_password_unknown_email, email)

    // The platform's own message for its errors (e.g. a wrong email or password), else a generic one
    private fun errorText(error: Throwable): String =
        (error as? MppException)?.message ?: getString(R.string.sign_in_failed)

    override fun onCleared() {
        // dispose also disposes at once any subscription added after clearing.
        disposables.dispose()
        super.onCleared()
    }
}
