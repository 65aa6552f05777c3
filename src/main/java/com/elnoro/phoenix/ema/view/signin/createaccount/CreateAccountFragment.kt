/*
 * Binds a create-account layout whose dialog-style buttons, Google button and sign-in button
 * report to CreateAccountViewModel. The Google and sign-in flows are started from this fragment,
 * so their results come back to its onActivityResult, which clears the matching progress and hands
 * the outcome on. The view model answers through resultLiveData with pairs of data and a
 * ViewAction; handleViewData runs the action, and StateUpdateHandler ends by calling showState.
 */
package com.elnoro.phoenix.ema.view.signin.createaccount

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.elnoro.phoenix.ema.binding.FragmentCreateAccountBinding
import com.elnoro.phoenix.ema.util.common.handleViewData
import com.elnoro.phoenix.ema.util.ui.DialogButtonListener
import com.elnoro.phoenix.ema.util.ui.GoogleSignInHelper
import com.elnoro.phoenix.ema.view.action.ViewAction
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountState
import com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountViewModel
import com.google.android.gms.auth.api.signin.GoogleSignIn
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The create-account screen: sign in (Google or email) so the store purchase is attached to an account.
 */
class CreateAccountFragment : Fragment() {

    private val createAccountViewModel: CreateAccountViewModel by viewModel()
    private val googleSignInHelper: GoogleSignInHelper by inject()
    /**
     * Set in onCreateView; calling showState before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentCreateAccountBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentCreateAccountBinding.inflate(inflater, container, false)
        // Both listeners pass the activity and the id the button reports to the view model.
        binding.setPositiveListener(object : DialogButtonListener {
            override fun onClick(dialog: DialogInterface, buttonId: Int, id: Int) =
                    createAccountViewModel.onCatchScreenClick(requireActivity(), id)
        })
        binding.setNegativeListener(object : DialogButtonListener {
            override fun onClick(dialog: DialogInterface, buttonId: Int, id: Int) =
                    createAccountViewModel.onMaybeLaterClick(requireActivity(), id)
        })
        binding.googleButton.setOnClickListener {
            // The view model hears of the click before the Google client is requested.
            createAccountViewModel.onGoogleSyncClick()
            googleSignInHelper.client.subscribe({ startActivityForResult(it.signInIntent, REQUEST_GOOGLE_SIGN_IN) }, {})
        }
        binding.signInButton.setOnClickListener {
            createAccountViewModel.onSignInClick()
            // Started from the fragment with code 1000, so the result comes back to this fragment.
            startActivityForResult(SignInActivity.newIntent(requireContext(), true), REQUEST_SIGN_IN)
        }
        return binding.root
    }

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createAccountViewModel.resultLiveData.observe(viewLifecycleOwner, Observer {
            // The second element is cast unchecked; it must be a ViewAction for
            // CreateAccountState.
            handleViewData(it.first, it.second as ViewAction<CreateAccountState>, createAccountViewModel)
        })
        // Loads only on first creation; after recreation the view model and its last value are
        // kept, and the new observer gets that value again.
        if (savedInstanceState == null) createAccountViewModel.loadData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_GOOGLE_SIGN_IN -> {
                // Progress is cleared before the result is handled, also when the user cancelled.
                createAccountViewModel.hideProgress()
                createAccountViewModel.handleGoogleSignIn(GoogleSignIn.getSignedInAccountFromIntent(data))
            }
            REQUEST_SIGN_IN -> {
                createAccountViewModel.hideSignInProgress()
                createAccountViewModel.onActivityResult(requireActivity(), resultCode)
            }
        }
    }

    fun showState(state: CreateAccountState) = binding.setState(state)

    companion object {
        private const val REQUEST_GOOGLE_SIGN_IN = 1001
        private const val REQUEST_SIGN_IN = 1000
    }
}
