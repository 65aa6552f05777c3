/*
 * Hosts the sign-in fragments in the content area and watches the shared SignInViewModel,
 * finishing once its state says signed in. The fragments call back into showResetPassword,
 * signInWithGoogle and signInWithFacebook, and the Google and Facebook results come back through
 * onActivityResult.
 */
package com.elnoro.phoenix.ema.view.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.elnoro.phoenix.ema.domain.signin.social.Provider
import com.elnoro.phoenix.ema.util.ui.GoogleSignInHelper
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.kansascity.extratime.R
import io.reactivex.disposables.CompositeDisposable
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The sign-in screen: email and password, forgotten password, Google and Facebook. Returns RESULT_OK
 * once a user is signed in and stored.
 */
class SignInActivity : AppCompatActivity() {

    /**
     * Created for this activity; the fragments reach the same instance through sharedViewModel.
     */
    private val signInViewModel: SignInViewModel by viewModel()
    private val googleSignInHelper: GoogleSignInHelper by inject()
    /**
     * Lazy, so it is created only once used; the Facebook callback and onActivityResult share this
     * one instance.
     */
    private val callbackManager by lazy { CallbackManager.Factory.create() }
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.sign_in_title)
        // Only on first creation; after recreation the fragment manager restores the fragment, and
        // adding again would stack a second form.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, SignInFragment()).commit()
        }
        signInViewModel.state.observe(this, Observer { state ->
            if (state.signedIn) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    fun showResetPassword() {
        // Replaces the form and goes on the back stack, so Back returns to the form.
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, ResetPasswordFragment())
            .addToBackStack(null)
            .commit()
    }

    fun signInWithGoogle() {
        // The client arrives asynchronously; the Google intent starts with code 9001 only once the
        // client is delivered.
        disposables.add(googleSignInHelper.client.subscribe(
            { startActivityForResult(it.signInIntent, REQUEST_CODE_GOOGLE) },
            { }
        ))
    }

    fun signInWithFacebook() {
        // The callback is registered before login starts, so the result forwarded in
        // onActivityResult reaches it.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                signInViewModel.signInWithProvider(Provider.FACEBOOK, result.accessToken.token)
            }

            override fun onCancel() {}

            override fun onError(error: FacebookException) {}
        })
        LoginManager.getInstance().logInWithReadPermissions(this, listOf("email"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 9001 goes to Google; every other code is passed to the Facebook CallbackManager.
        if (requestCode == REQUEST_CODE_GOOGLE) {
            signInViewModel.handleGoogleSignIn(GoogleSignIn.getSignedInAccountFromIntent(data))
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        // Disposes any Google-client subscription still pending.
        disposables.dispose()
        super.onDestroy()
    }

    companion object {
        const val REQUEST_CODE_GOOGLE = 9001
        const val EXTRA_FROM_PAYWALL = "fromPaywall"

        @JvmStatic
        fun newIntent(context: Context, fromPaywall: Boolean): Intent =
            Intent(context, SignInActivity::class.java).putExtra(EXTRA_FROM_PAYWALL, fromPaywall)
    }
}
