/*
 * Shows a full-screen, untitled dialog that offers the monthly and yearly subscription products
 * named in config. Picking one logs an analytics event, then hands the product ID and the host
 * activity to a fragment-scoped SubscriptionViewModel. The view model is created at the end of
 * onCreateView, after the options view is bound. Purchases can only start from that bound view, so
 * the view model is always set by then.
 */
package com.calsania.rooplay.subscribe

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.widget.subscribe.SubscribeOptionsView
import com.calsania.rooplay.viewmodel.SubscriptionViewModel
import com.calsania.rooplayfree.R
import lib.core.ui.ViewUtils
import kotlin.collections.emptyMap

/**
 * Every way out (outside tap, cancel button, back) calls the callback; this fragment never
 * dismisses itself, so the caller must. A dialog the system recreates gets no callback, and the
 * default one only dismisses it.
 */
class SubscribeDialogFragment(private val _onCancelClicked: (SubscribeDialogFragment) -> Unit = { it.dismiss() }) : DialogFragment() {
    // Both values are read from AppContainer when the fragment object is built, not when its view
    // is created.
    private val config = AppContainer.get().config
    private val analytics = AppContainer.get().analytics

    private lateinit var _subscribe: SubscribeOptionsView
    private lateinit var _buttonCancel: ImageButton
    // Assigned only in onCreateView, so startPurchase relies on the view having been created.
    private lateinit var _viewModel: SubscriptionViewModel

    fun cancel() {
        this._onCancelClicked(this);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate so the style and theme are set before onCreateDialog builds the dialog
        // from `theme`.
        setStyle(STYLE_NO_TITLE, R.style.StyleFullscreenDialog);
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_subscribe, container, false);
        // The root fills the screen behind the dialog body, so a tap outside layout_dialog counts
        // as a cancel.
        view.setOnClickListener { cancel(); }
        // Consume clicks on the dialog body so they don't reach the dismissing background
        view.findViewById<View>(R.id.layout_dialog).setOnClickListener { }

        this._subscribe = SubscribeOptionsView(view.findViewById(R.id.view_subscribe))
        // If a config key is missing, an empty string is passed as that product's ID.
        this._subscribe.bind(
                config.getValue("client.SubscriptionProductIdMonthly", ""),
                config.getValue("client.SubscriptionProductIdYearly", ""),
                { startPurchase(it) }
        )

        this._buttonCancel = view.findViewById(R.id.button_cancel)
        ViewUtils.applyStyle(this._buttonCancel)
        ViewUtils.applyTouchFeedback(this._buttonCancel)

        this._buttonCancel.setOnClickListener{ cancel() }

        // ViewModelProvider(this) ties the view model to this fragment, so it is kept across
        // configuration changes for as long as the fragment lives.
        this._viewModel = ViewModelProvider(this).get(SubscriptionViewModel::class.java)

        return view;
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Overrides back handling so the back key goes through cancel() and the caller's callback
        // instead of the dialog closing itself.
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                this@SubscribeDialogFragment.cancel()
            }
        }
    }

    private fun startPurchase(productId: String) {
        analytics.logEvent("googleplay_payment", emptyMap());
        // requireActivity() throws if the fragment is no longer attached, so a purchase cannot
        // start after the dialog is detached.
        this._viewModel.subscribe(this.requireActivity(), productId, "dialog-subscribe")
    }
}
