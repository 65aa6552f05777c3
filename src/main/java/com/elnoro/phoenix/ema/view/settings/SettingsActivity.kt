/*
 * Fills the account, access and sign-button views from the view model's user, and wires the policy
 * links once they arrive. Sign-in goes out through SignInActivity and comes back in
 * onActivityResult, which reloads the user so the observer redraws every view.
 */
package com.elnoro.phoenix.ema.view.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.elnoro.phoenix.ema.viewmodel.settings.SettingsViewModel
import com.kansascity.extratime.R
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The settings screen: the account and its access, sign in or out, and the about links.
 */
class SettingsActivity : AppCompatActivity() {

    private val settingsViewModel: SettingsViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        title = getString(R.string.settings)
        val account = findViewById<TextView>(R.id.settingsAccount)
        val access = findViewById<TextView>(R.id.settingsAccess)
        val signButton = findViewById<Button>(R.id.settingsSignButton)

        settingsViewModel.user.observe(this, Observer { userOption ->
            val user = userOption.orNull()
            // Shows the email when present, otherwise the account reference; signed-out users get
            // the signed-out text.
            account.text = user?.let { getString(R.string.settings_signed_in_as, it.email.getOrElse { it.accountReference }) }
                ?: getString(R.string.settings_signed_out)
            // Subscribers see their access title, empty if missing; others see the no-access text,
            // and signed-out users see nothing.
            access.text = user?.let {
                if (it.isSubscriber) getString(R.string.settings_access_subscriber, it.digitalAccessTitle.getOrElse { "" })
                else getString(R.string.settings_access_none)
            } ?: ""
            signButton.setText(if (user == null) R.string.settings_sign_in else R.string.settings_sign_out)
            // Set again on each emission so the click acts on the user of the latest value: sign
            // in when null, sign out otherwise.
            signButton.setOnClickListener {
                if (user == null) startActivityForResult(SignInActivity.newIntent(this, false), REQUEST_CODE_SIGN_IN)
                else settingsViewModel.signOut()
            }
        })
        // Until links arrive, the two texts have no click listener.
        settingsViewModel.links.observe(this, Observer { links ->
            findViewById<TextView>(R.id.settingsPrivacyPolicy).setOnClickListener { settingsViewModel.openLink(this, links.privacyPolicy) }
            findViewById<TextView>(R.id.settingsTermsOfService).setOnClickListener { settingsViewModel.openLink(this, links.termsOfService) }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful sign-in reloads; a cancelled one leaves the shown user as it is.
        if (requestCode == REQUEST_CODE_SIGN_IN && resultCode == Activity.RESULT_OK) settingsViewModel.loadUser()
    }

    companion object {
        private const val REQUEST_CODE_SIGN_IN = 1000

        /**
         * JvmStatic so Java callers can call SettingsActivity.start directly.
         */
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingsActivity::class.java))
        }
    }
}
