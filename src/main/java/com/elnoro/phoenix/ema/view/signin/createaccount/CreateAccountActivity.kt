/*
 * Puts CreateAccountFragment in the content area the first time only; after recreation the
 * fragment manager brings back the one it had.
 */
package com.elnoro.phoenix.ema.view.signin.createaccount

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Hosts the create-account screen, opened from the create-account stop panel.
 */
class CreateAccountActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, CreateAccountFragment()).commit()
        }
    }

    companion object {
        fun newIntent(context: Context): Intent = Intent(context, CreateAccountActivity::class.java)
    }
}
