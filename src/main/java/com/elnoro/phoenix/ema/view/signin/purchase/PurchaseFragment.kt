/*
 * Shows the purchase screen and passes the user's taps to PurchaseViewModel. onCreateView binds
 * the dialog, cancel and "no thanks" listeners. onViewCreated observes the view model's two
 * streams, each emitting a pair of data and the ViewAction that shows it, and handleViewData runs
 * that action, which can call back showViewState or showAccessState. On a first creation only, the
 * payload from the arguments is handed to the view model before setupPurchaseView and
 * observeNetworkConnectivity are called.
 */
package com.elnoro.phoenix.ema.view.signin.purchase

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import arrow.core.Some
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.binding.FragmentPurchaseBinding
import com.elnoro.phoenix.ema.binding.SubscriptionItemBinding
import com.elnoro.phoenix.ema.domain.analytics.NewsAnalyticsPayload
import com.elnoro.phoenix.ema.util.common.handleViewData
import com.elnoro.phoenix.ema.util.ui.DialogButtonListener
import com.elnoro.phoenix.ema.util.ui.DialogCancelListener
import com.elnoro.phoenix.ema.view.action.ViewAction
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseAccessState
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewState
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The purchase screen: the configured products with the store's prices; a tap on a product starts the
 * store's purchase flow.
 */
class PurchaseFragment : Fragment() {

    private val purchaseViewModel: PurchaseViewModel by viewModel()
    private lateinit var binding: FragmentPurchaseBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPurchaseBinding.inflate(inflater, container, false)
        // The positive button starts the sign-in action with the dialog's id; any other button
        // only asks the view model to dismiss the dialog.
        binding.setDialogListener(object : DialogButtonListener {
            override fun onClick(dialog: DialogInterface, buttonId: Int, id: Int) {
                if (buttonId == DialogInterface.BUTTON_POSITIVE) purchaseViewModel.handleSignInAction(requireActivity(), id)
                else purchaseViewModel.dismissDialog()
            }
        })
        binding.setCancelListener(object : DialogCancelListener {
            override fun onCancel(dialog: DialogInterface, id: Int) = purchaseViewModel.dismissDialog()
        })
        binding.noThanksButton.setOnClickListener { purchaseViewModel.onSubscribeCancel() }
        return binding.root
    }

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast to a generic ViewAction is not checked at runtime, so a pair whose action
        // expects another data type fails only when the action runs.
        purchaseViewModel.getViewStateLiveData().observe(viewLifecycleOwner, Observer {
            handleViewData(it.first, it.second as ViewAction<PurchaseViewState>, purchaseViewModel)
        })
        purchaseViewModel.getAccessState().observe(viewLifecycleOwner, Observer {
            handleViewData(it.first, it.second as ViewAction<PurchaseAccessState>, purchaseViewModel)
        })
        // The view model outlives a re-created view: its streams are set up once.
        if (savedInstanceState == null) {
            (arguments?.getSerializable(ARG_PAYLOAD) as? NewsAnalyticsPayload)?.let {
                purchaseViewModel.setNewsAnalyticsPayload(it)
            }
            purchaseViewModel.setupPurchaseView()
            purchaseViewModel.observeNetworkConnectivity()
        }
    }

    /**
     * All rows are removed and rebuilt on every state, so no row of an earlier product list stays
     * on screen.
     */
    fun showViewState(state: PurchaseViewState) {
        binding.setViewState(state)
        binding.productsList.removeAllViews()
        state.products.forEach { product ->
            val row = SubscriptionItemBinding.inflate(layoutInflater, binding.productsList, true)
            // The row shows the product's price; the store's details carry it.
            row.setProductInfo(product.first.copy(price = Some(product.second.price)) to product.second)
            // An absent description shows as an empty text, and an absent configured title falls
            // back to the store's title.
            row.setDescription(product.first.description.getOrElse { "" })
            row.setButtonLabel(product.first.title.getOrElse { product.second.title })
            // The tap hands the whole pair, configured product and store details, to the view
            // model.
            row.actionButton.setOnClickListener { purchaseViewModel.onPurchaseClick(requireActivity(), product) }
            // Pending bindings run now, so each row shows its data at once rather than on a later
            // frame.
            row.executePendingBindings()
        }
    }

    fun showAccessState(state: PurchaseAccessState) = binding.setAccessState(state)

    companion object {
        private const val ARG_PAYLOAD = "news_analytics_payload"

        // A null payload is stored as well; the safe cast in onViewCreated then skips
        // setNewsAnalyticsPayload.
        fun newInstance(payload: NewsAnalyticsPayload?) = PurchaseFragment().apply {
            arguments = Bundle().apply { putSerializable(ARG_PAYLOAD, payload) }
        }
    }
}
