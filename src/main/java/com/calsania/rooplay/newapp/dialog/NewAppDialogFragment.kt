/*
 * Shows a full-screen dialog listing apps tagged as new in a wrapping grid. When the user picks an
 * app, it logs an analytics event and passes the app id to the caller's click callback. Its view
 * model reads the app cache, builds the items and publishes them as LiveData, which the view
 * observes to fill the adapter. The continue button, the cancel button, the back key and a tap on
 * the root view all go to notifyCancel. The inner layout swallows taps, so only taps outside it
 * reach the root listener.
 */
package com.calsania.rooplay.newapp.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.data.model.AppItem
import com.calsania.rooplay.home.apps.list.AppAdapter
import com.calsania.rooplay.dialog.NoOpClickListener
import com.calsania.rooplayfree.R
import lib.core.ui.ViewUtils

/**
 * Callbacks receive this dialog so the caller decides when to dismiss it; notifyCancel itself
 * never dismisses. A dialog the system recreates gets no callbacks, and the default ones only
 * dismiss it.
 */
class NewAppDialogFragment(
    private val _onAppClicked: (NewAppDialogFragment, String) -> Unit = { dialog, _ -> dialog.dismiss() },
    private val _onCancelClicked: (NewAppDialogFragment) -> Unit = { it.dismiss() }
) : DialogFragment() {

    // This is read from the shared container at construction, so AppContainer must already be set
    // up when the dialog is instantiated.
    private val analytics = AppContainer.get().analytics

    init {
        // Resolves the app cache when the dialog is created
        AppContainer.get().onlineManager.rpApp.cache
    }

    private lateinit var cancelButton: ImageButton
    private lateinit var continueButton: Button

    private lateinit var appRecycler: RecyclerView
    private lateinit var appAdapter: AppAdapter

    private lateinit var viewModel: NewAppsViewModel

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses go to the cancel callback rather than closing the dialog directly. If the
        // callback does not dismiss, back leaves the dialog open.
        return object: Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                notifyCancel()
            }
        }
    }

    fun notifyCancel() {
        _onCancelClicked(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onCreateDialog, which passes theme to the Dialog.
        setStyle(STYLE_NO_TITLE, R.style.StyleFullscreenDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_new, container, false)

        // Consume any clicks that don't rest on the buttons
        view.findViewById<View>(R.id.layout_dialog).setOnClickListener(NoOpClickListener)

        continueButton = view.findViewById(R.id.button_continue)
        ViewUtils.applyButtonStyle(continueButton)
        ViewUtils.applyTouchFeedback(continueButton)
        // Continue has no callback of its own and acts exactly like cancel.
        continueButton.setOnClickListener { notifyCancel() }

        cancelButton = view.findViewById(R.id.button_cancel)
        ViewUtils.applyButtonStyle(cancelButton)
        ViewUtils.applyTouchFeedback(cancelButton)
        cancelButton.setOnClickListener { notifyCancel() }

        appRecycler = view.findViewById(R.id.recycler_app)
        // appRecycler must be assigned before this call. The call builds appAdapter, which the
        // observer below fills.
        setupRecycler(inflater)

        // Clicking outside the dialog cancels it
        view.setOnClickListener { notifyCancel() }

        // Load the newest games
        viewModel = ViewModelProvider(this).get(NewAppsViewModel::class.java)
        // Each new view calls this again. The value it sets synchronously still reaches the
        // observer added next, because LiveData delivers its current value to a new observer once
        // the owner is active.
        viewModel.loadNewApps()
        // Bound to viewLifecycleOwner, so the observer goes away with the view while the view
        // model lives on with the fragment.
        viewModel.appsList.observe(viewLifecycleOwner, Observer<List<AppItem>> { list ->
            appAdapter.setModels(list)
        })

        return view
    }

    private fun setupRecycler(inflater: LayoutInflater) {
        // Setup the layout
        val layout = FlexboxLayoutManager(context)
        // Items flow left to right in rows, wrap onto new lines, start at the leading edge and are
        // centered vertically within each line.
        layout.setFlexWrap(FlexWrap.WRAP)
        layout.setJustifyContent(JustifyContent.FLEX_START)
        layout.setFlexDirection(FlexDirection.ROW)
        layout.setAlignItems(AlignItems.CENTER)

        // Setup the adapter
        appAdapter = AppAdapter(inflater) { appId ->
            // Log that the user picked a game from the new games dialog
            analytics.logEvent("new_games_modal", mapOf("gameId" to appId))
            _onAppClicked(this, appId)
        }

        appRecycler.layoutManager = layout
        appRecycler.adapter = appAdapter
        appRecycler.setNestedScrollingEnabled(false)
        // Every holder this adapter creates must be an AppViewHolder, because AppViewRecycler
        // casts it to clear the icon.
        appRecycler.setRecyclerListener(AppViewRecycler)
    }

}
