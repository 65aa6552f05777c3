/*
 * Binds the message argument into the panel and wires its two buttons: create account starts that
 * screen directly, while sign in starts its screen for a result. The values come in through
 * arguments set by newInstance, so they are restored along with the fragment.
 */
package com.elnoro.phoenix.ema.view.createaccountstoppanel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.elnoro.phoenix.ema.binding.FragmentCreateAccountStopPanelBinding
import com.elnoro.phoenix.ema.view.paywall.StopPaywallFragment
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.elnoro.phoenix.ema.view.signin.createaccount.CreateAccountActivity

/**
 * The stop panel that asks a reader who bought in the store to create an account: its message, create
 * account or sign in.
 */
class CreateAccountStopPanelFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentCreateAccountStopPanelBinding.inflate(inflater, container, false)
        // A missing argument binds null.
        binding.setMessage(arguments?.getString(ARG_MESSAGE))
        binding.createAccountButton.setOnClickListener { startActivity(CreateAccountActivity.newIntent(requireContext())) }
        binding.signInButton.setOnClickListener {
            // Started from the host activity, so the result with REQUEST_SIGN_IN goes to the
            // activity's onActivityResult, not to this fragment's.
            requireActivity().startActivityForResult(SignInActivity.newIntent(requireContext(), true),
                    StopPaywallFragment.REQUEST_SIGN_IN)
        }
        return binding.root
    }

    companion object {
        private const val ARG_MESSAGE = "message"
        private const val ARG_STORY_ID = "story_id"

        fun newInstance(message: String, storyId: String) = CreateAccountStopPanelFragment().apply {
            // Kept in arguments rather than fields so they survive the fragment being recreated.
            arguments = Bundle().apply {
                putString(ARG_MESSAGE, message)
                putString(ARG_STORY_ID, storyId)
            }
        }
    }
}
