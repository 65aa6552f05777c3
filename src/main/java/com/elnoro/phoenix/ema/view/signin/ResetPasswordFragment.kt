/*
 * Reads the typed email, hands it to the view model shared with its activity, and mirrors that
 * model's state as a button's progress and a single message line.
 */
package com.elnoro.phoenix.ema.view.signin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.elnoro.phoenix.ema.binding.FragmentResetPasswordBinding
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Asks the platform to send a forgotten-password email and shows its answer.
 */
class ResetPasswordFragment : Fragment() {

    private val signInViewModel: SignInViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentResetPasswordBinding.inflate(inflater, container, false)
        binding.resetPasswordButton.setOnClickListener {
            // The email is sent as typed, with no trimming here.
            signInViewModel.resetPassword(binding.resetPasswordEmail.text.toString())
        }
        signInViewModel.state.observe(viewLifecycleOwner, Observer { state ->
            binding.resetPasswordButton.isEnabled = !state.progress
            // A message wins over an error; with neither, the line is hidden.
            val text = state.message ?: state.error
            binding.resetPasswordMessage.text = text
            binding.resetPasswordMessage.visibility = if (text == null) View.GONE else View.VISIBLE
        })
        return binding.root
    }
}
