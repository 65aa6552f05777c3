/*
 * Same wiring as StopPaywallFragment under a different layout: subscribe goes to purchase with the
 * payload, and sign in goes to the sign-in screen through the host activity.
 */
package com.elnoro.phoenix.ema.view.paywall

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.elnoro.phoenix.ema.binding.FragmentSubscriberOnlyPaywallBinding
import com.elnoro.phoenix.ema.domain.analytics.NewsAnalyticsPayload
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.elnoro.phoenix.ema.view.signin.purchase.PurchaseActivity

/**
 * The stop panel of a subscriber-only story: subscribe or sign in.
 */
class SubscriberOnlyPaywallFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentSubscriberOnlyPaywallBinding.inflate(inflater, container, false)
        // Reuses StopPaywallFragment's key, so both panels store their payload the same way.
        val payload = arguments?.getSerializable(StopPaywallFragment.ARG_PAYLOAD) as? NewsAnalyticsPayload
        binding.subscribeButton.setOnClickListener { startActivity(PurchaseActivity.newIntent(requireContext(), payload)) }
        binding.signInButton.setOnClickListener {
            // Shares request code 1000 with StopPaywallFragment, so a host sees one kind of
            // sign-in result whichever panel started it.
            requireActivity().startActivityForResult(SignInActivity.newIntent(requireContext(), true),
                    StopPaywallFragment.REQUEST_SIGN_IN)
        }
        return binding.root
    }

    companion object {
        fun newInstance(payload: NewsAnalyticsPayload?) = SubscriberOnlyPaywallFragment().apply {
            // A null payload is stored as null and read back as null.
            arguments = Bundle().apply { putSerializable(StopPaywallFragment.ARG_PAYLOAD, payload) }
        }
    }
}
