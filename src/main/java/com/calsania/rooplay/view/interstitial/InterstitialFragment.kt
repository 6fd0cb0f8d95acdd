/*
 * Shows a subscription offer screen. The monthly and yearly product ids come from remote config
 * and are bound to an options view, and picking one starts a purchase through
 * SubscriptionViewModel. A continue button skips the offer instead. The view model's loading flag
 * is copied into isSubscribing, which blocks both purchase and skip while a subscription is
 * running. Success navigates to profile selection, and an error shows an alert.
 */
package com.calsania.rooplay.view.interstitial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.ui.header.ToolbarHeader
import com.calsania.rooplay.widget.subscribe.SubscribeOptionsView
import com.calsania.rooplay.util.AlertHelper
import com.calsania.rooplay.viewmodel.SubscriptionViewModel
import com.calsania.rooplayfree.R

import lib.core.ui.ViewUtils

class InterstitialFragment : Fragment() {
    private val remoteConfig = AppContainer.get().config
    private val analytics = AppContainer.get().analytics

    private lateinit var header: ToolbarHeader
    private lateinit var progress: ProgressBar
    private lateinit var subscribeOptions: SubscribeOptionsView
    private lateinit var continueButton: Button

    private lateinit var viewModel: SubscriptionViewModel

    private lateinit var location: String
    /**
     * Only the loading observer sets this. While it is true, purchase and skipOffer return early,
     * so taps made during a running subscription are ignored.
     */
    private var isSubscribing = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_interstitial, container, false)
        // The LOCATION argument tags both the offer analytics event and the subscribe call. If
        // there are no arguments or no such key, the fixed fallback name is used.
        location = arguments?.getString("LOCATION") ?: "fragment-interstitial"

        header = ToolbarHeader(view.findViewById(R.id.toolbar))
        header.setBackButtonVisible(false)

        progress = view.findViewById(R.id.progress)
        subscribeOptions = SubscribeOptionsView(view.findViewById(R.id.view_subscribe)).apply {
            val skuMonthly = remoteConfig.getValue("client.SubscriptionProductIdMonthly","")
            val skuYearly = remoteConfig.getValue("client.SubscriptionProductIdYearly","")
            // The options view calls back with the chosen product id, which then passes the
            // isSubscribing guard in purchase.
            bind(skuMonthly, skuYearly) { purchase(it) }
        }
        continueButton = view.findViewById<Button>(R.id.button_continue).apply {
            ViewUtils.styleView(this)
            ViewUtils.styleButton(this)
            ViewUtils.styleButtonText(this)
            setOnClickListener { skipOffer() }
        }

        // Inside apply, this refers to the view model, which is why the alert below needs the
        // qualified fragment reference.
        viewModel = ViewModelProvider(this).get(SubscriptionViewModel::class.java).apply {
            resetLoading()
            getLoading().observe(viewLifecycleOwner, Observer {
                isSubscribing = it
                ViewUtils.setVisible(progress, it)
            })
            getSubscribeResult().observe(viewLifecycleOwner, Observer {
                findNavController().navigate(R.id.action_fragmentInterstitial_to_fragmentProfileSelect)
            })
            getError().observe(viewLifecycleOwner, Observer {
                AlertHelper.showAlert(this@InterstitialFragment, "Info", it.description)
            })
        }

        analytics.logEvent("present_offer", mapOf(
            "item_name" to "subscription",
            "location" to location,
        ))

        return view
    }

    private fun purchase(sku: String) {
        if (isSubscribing) return

        // The outcome arrives through the result and error observers rather than through a return
        // value.
        viewModel.subscribe(requireActivity(), sku,location)
    }
    
    private fun skipOffer() {
        if (isSubscribing) return

        // The funnel event is logged before leaving for home.
        analytics.logEvent("funnel_ftue_premiumofferskipped", emptyMap())
        findNavController().navigate(R.id.action_fragmentInterstitial_to_fragmentHome)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
