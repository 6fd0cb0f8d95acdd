/*
 * Shows the user's profiles and lets them pick one or go to profile creation.
 * ProfileSelectViewModel holds the state. The fragment observes its loading, profiles, selection
 * result and errors, and turns them into progress visibility, list contents, navigation to home
 * and alerts. Profiles are reloaded in onResume, and a tap on a list row asks the view model to
 * select that profile. While a selection is loading, taps on the create button are ignored, and
 * only subscribers can go on to creation.
 */
package com.calsania.rooplay.view.profileselect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calsania.lucy.client.rpsubscription.RpSubscriptionClient
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.ui.header.ToolbarHeader
import com.calsania.rooplay.util.AlertHelper
import com.calsania.rooplay.view.profileselect.adapter.ProfileAdapter
import com.calsania.rooplayfree.R
import lib.core.ui.applyClickSound
import lib.core.ui.applyTouchFeedback
import lib.core.ui.setVisible

class ProfileSelectFragment : Fragment() {
    /**
     * Obtained once, when the fragment is constructed, and checked on each create tap.
     */
    private val rpSubscriptionClient: RpSubscriptionClient =
        AppContainer.get().onlineManager.rpSubscription

    private lateinit var header: ToolbarHeader
    private lateinit var progressSelecting: ProgressBar
    private lateinit var labelSubtitle: TextView
    private lateinit var buttonCreate: Button
    private lateinit var profileRecycler: RecyclerView
    private lateinit var profileAdapter: ProfileAdapter
    private lateinit var viewModel: ProfileSelectViewModel

    /**
     * Mirrors the view model's loading value so navigateToCreate can drop taps during a selection.
     */
    private var isLoading = false;

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_profile_select, container, false)

        progressSelecting = root.findViewById(R.id.progress_selecting)
        header = ToolbarHeader(root.findViewById(R.id.toolbar)).apply {
            setBackButtonVisible(false)
        }

        val labelTitle: TextView = root.findViewById((R.id.label_title))
        labelSubtitle = root.findViewById((R.id.label_subtitle))

        profileRecycler = root.findViewById(R.id.layout_profile)
        buttonCreate = root.findViewById(R.id.button_add)
        buttonCreate.applyTouchFeedback()
        buttonCreate.applyClickSound()

        buttonCreate.setOnClickListener {
            navigateToCreate()
        }

        // This runs before viewModel is assigned below. The row click lambda reads viewModel only
        // when a row is tapped, and by then it is set.
        setupRecycler(inflater)

        viewModel = ViewModelProvider(this).get(ProfileSelectViewModel::class.java)
        viewModel.loading.observe(viewLifecycleOwner) {
            setLoading(it)
            progressSelecting.setVisible(it)
        }

        viewModel.selectResponse.observe(viewLifecycleOwner) {
            navigateToHome()
        }

        viewModel.errors.observe(viewLifecycleOwner) {
            AlertHelper.showAlert(this, "Info", it.description)
        }

        // An empty list shows the subtitle and hides the recycler, and a non-empty list does the
        // reverse.
        viewModel.profiles.observe(viewLifecycleOwner) {
            labelSubtitle.setVisible(it.isEmpty())
            profileRecycler.setVisible(it.isNotEmpty())
            profileAdapter.setModels(it)
        }

        return root
    }

    override fun onResume() {
        super.onResume()
        // Reloading here refreshes the list every time the fragment resumes, such as after
        // returning from profile creation.
        viewModel.loadProfiles()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setLoading(loading: Boolean) {
        this.isLoading = loading
    }

    private fun navigateToCreate() {
        // ignore taps while a profile selection is in progress
        if (isLoading) {
            return
        }

        // Non-subscribers get an alert with the subscriber-only message and stay on this screen.
        if (!rpSubscriptionClient.isSubscribed) {
            AlertHelper.showAlert(
                this,
                "Info",
                AppContainer.get().stringResources.getString(R.string.error_subscriber_only_can_create_profile)
            )
            return
        }

        findNavController().navigate(R.id.action_fragmentProfileSelect_to_fragmentProfileCreate)
    }

    private fun navigateToHome() {
        findNavController().navigate(R.id.action_fragmentProfileSelect_to_fragmentHome)
    }

    private fun setupRecycler(inflater: LayoutInflater) {
        val layout = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Each row tap passes the row's string id to selectProfile, which ignores it while a
        // selection is already loading.
        this.profileAdapter = ProfileAdapter(inflater) {
            viewModel.selectProfile(it)
        }

        profileRecycler.layoutManager = layout
        profileRecycler.adapter = profileAdapter
        profileRecycler.isNestedScrollingEnabled = true
    }
}
