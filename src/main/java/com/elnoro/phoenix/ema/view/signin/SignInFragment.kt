/*
 * Passes the email and password to the shared view model and mirrors its state in a progress bar,
 * the button and an error line.
 */
package com.elnoro.phoenix.ema.view.signin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.elnoro.phoenix.ema.binding.FragmentSignInBinding
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The email and password form with the forgotten-password and social sign-in buttons.
 */
class SignInFragment : Fragment() {

    private val signInViewModel: SignInViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentSignInBinding.inflate(inflater, container, false)
        binding.signInButton.setOnClickListener {
            // Both fields are passed as typed, with no checks here.
            signInViewModel.signIn(binding.signInEmail.text.toString(), binding.signInPassword.text.toString())
        }
        // The three extra buttons work only inside SignInActivity; under another host the safe
        // cast gives null and a tap does nothing.
        binding.signInForgotPassword.setOnClickListener { (activity as? SignInActivity)?.showResetPassword() }
        binding.signInGoogle.setOnClickListener { (activity as? SignInActivity)?.signInWithGoogle() }
        binding.signInFacebook.setOnClickListener { (activity as? SignInActivity)?.signInWithFacebook() }
        signInViewModel.state.observe(viewLifecycleOwner, Observer { state ->
            binding.signInProgress.visibility = if (state.progress) View.VISIBLE else View.GONE
            // Disabled during progress, so a second submit waits for the first answer.
            binding.signInButton.isEnabled = !state.progress
            binding.signInError.text = state.error
            // A null error hides the line; any text shows it.
            binding.signInError.visibility = if (state.error == null) View.GONE else View.VISIBLE
        })
        return binding.root
    }
}
