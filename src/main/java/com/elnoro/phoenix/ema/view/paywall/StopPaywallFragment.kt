/*
 * Builds the stop panel from its binding and wires its two buttons; the analytics payload travels
 * in the arguments to the purchase screen.
 */
package com.elnoro.phoenix.ema.view.paywall

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.elnoro.phoenix.ema.binding.FragmentStopPaywallBinding
import com.elnoro.phoenix.ema.domain.analytics.NewsAnalyticsPayload
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.elnoro.phoenix.ema.view.signin.purchase.PurchaseActivity

/**
 * The stop panel of a metered story past the meter: subscribe or sign in.
 */
class StopPaywallFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentStopPaywallBinding.inflate(inflater, container, false)
        // Null when the arguments are missing or hold no payload; the purchase screen then gets
        // null.
        val payload = arguments?.getSerializable(ARG_PAYLOAD) as? NewsAnalyticsPayload
        binding.subscribeButton.setOnClickListener { startActivity(PurchaseActivity.newIntent(requireContext(), payload)) }
        binding.signInButton.setOnClickListener {
            // Started from the activity, so the host activity's onActivityResult gets code 1000,
            // and the sign-in screen is told it came from a paywall.
            requireActivity().startActivityForResult(SignInActivity.newIntent(requireContext(), true), REQUEST_SIGN_IN)
        }
        return binding.root
    }

    companion object {
        const val REQUEST_SIGN_IN = 1000
        /**
         * Internal because SubscriberOnlyPaywallFragment reads and writes its payload under this
         * same key.
         */
        internal const val ARG_PAYLOAD = "news_analytics_payload"

        fun newInstance(payload: NewsAnalyticsPayload?) = StopPaywallFragment().apply {
            arguments = Bundle().apply { putSerializable(ARG_PAYLOAD, payload) }
        }
    }
}
