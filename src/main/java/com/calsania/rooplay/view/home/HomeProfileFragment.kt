/*
 * Shows the current profile's name, the app version, a grid of profile categories, and buttons for
 * a bonus screen and for choosing another profile. The profile name and app launches go through a
 * HomeViewModel shared with the parent fragment. Button enablement and the categories come from a
 * ProfileViewModel scoped to this fragment, which onResume refreshes every time the fragment
 * resumes. Navigation uses the parent fragment's NavController with actions that start from the
 * home destination.
 */
package com.calsania.rooplay.view.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.calsania.rooplay.dialog.ConfirmDialog
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.util.ProfileNameFormatter
import com.calsania.rooplay.util.VersionFormatter
import com.calsania.rooplay.view.home.adapter.profile.ProfileCategoryAdapter
import com.calsania.rooplay.view.home.adapter.profile.ProfileCategoryViewHolder
import com.calsania.rooplayfree.R
import lib.core.ui.ViewUtils

class HomeProfileFragment : Fragment() {

    /**
     * Read once when the fragment is constructed and used only to format the version label.
     */
    private val config = AppContainer.get().config

    init {
        AppContainer.get().onlineManager.rpApp.cache
    }

    private lateinit var labelProfileName: TextView

    private lateinit var categoryRecycler: RecyclerView
    private lateinit var categoryAdapter: ProfileCategoryAdapter

    private lateinit var buttonBonus: Button
    private lateinit var buttonSignOut: Button
    private lateinit var labelVersion: TextView

    private lateinit var viewModel: ProfileViewModel
    private lateinit var homeViewModel: HomeViewModel

    // lifecycle events

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_home_profile, container, false)

        labelProfileName = view.findViewById(R.id.label_profilename)

        categoryRecycler = view.findViewById(R.id.recycler_category)
        setupCategoryRecycler(inflater)

        buttonBonus = view.findViewById(R.id.button_bonus)
        // Shared view and button setup is applied before the click listener is attached.
        ViewUtils.setupView(buttonBonus)
        ViewUtils.setupButton(buttonBonus)
        buttonBonus.setOnClickListener { openBonusScreen() }

        buttonSignOut = view.findViewById(R.id.button_signout)
        ViewUtils.setupView(buttonSignOut)
        ViewUtils.setupButton(buttonSignOut)
        // Sign-out only opens a confirmation, and the navigation happens in the dialog's positive
        // callback.
        buttonSignOut.setOnClickListener { confirmProfileSwitch() }

        labelVersion = view.findViewById(R.id.label_version)
        // Set once per view creation, since config is not observed.
        labelVersion.text = VersionFormatter.format(config)

        homeViewModel = ViewModelProvider(requireParentFragment()).get(HomeViewModel::class.java)
        // The name is reformatted on every profile emission, so a profile change updates the label
        // without rebuilding the view.
        homeViewModel.profile.observe(viewLifecycleOwner, Observer { labelProfileName.text = ProfileNameFormatter.format(it) })

        viewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)
        viewModel.bonusEnabled.observe(viewLifecycleOwner, Observer { buttonBonus.isEnabled = it })
        // The button's enabled state follows each boolean emission, so a disabled button ignores
        // taps until the view model re-enables it.
        viewModel.profileSelectEnabled.observe(viewLifecycleOwner, Observer { buttonSignOut.isEnabled = it })
        viewModel.categories.observe(viewLifecycleOwner, Observer { categoryAdapter.setModels(it) })

        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs every time the fragment resumes, not just on first creation, so returning to this
        // screen reloads profile and category data.
        viewModel.refreshProfile()
        viewModel.refreshCategories()
    }

    // private

    private fun setupCategoryRecycler(inflater: LayoutInflater) {
        val layoutManager = FlexboxLayoutManager(context).apply {
            setFlexWrap(FlexWrap.WRAP)
            setJustifyContent(JustifyContent.FLEX_START)
            setFlexDirection(FlexDirection.ROW)
            // FLEX_START aligns items to the top of each row, unlike the centred alignment of the
            // home app grid.
            setAlignItems(AlignItems.FLEX_START)
        }

        categoryAdapter = ProfileCategoryAdapter(inflater) { appId -> homeViewModel.openApp(appId) }

        categoryRecycler.layoutManager = layoutManager
        categoryRecycler.adapter = categoryAdapter

        // Nested scrolling is turned off, so this list does not take part in nested scrolling with
        // an enclosing scrolling parent.
        categoryRecycler.isNestedScrollingEnabled = false
        categoryRecycler.setRecyclerListener(CategoryRecycleListener)
    }

    /**
     * Casts each recycled holder to ProfileCategoryViewHolder, so the adapter must only create
     * that type, or a ClassCastException follows.
     */
    private object CategoryRecycleListener: RecyclerView.RecyclerListener {
        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            (holder as ProfileCategoryViewHolder).recycle()
        }
    }

    // view logic

    private fun openBonusScreen() {
        // Uses the parent's controller because the action is defined from the home destination,
        // not from this child fragment.
        requireParentFragment().findNavController().navigate(R.id.action_fragmentHome_to_fragmentBonus)
    }

    private fun confirmProfileSwitch() {
        // The positive button dismisses the dialog and then navigates to profile selection, while
        // the negative button only dismisses; the dialog is shown on the parent fragment manager
        // under the tag "dialog-confirm".
        ConfirmDialog("Are you sure you want to pick another profile?",
            "Yes, please!",
            {
                it.dismiss()
                requireParentFragment().findNavController()
                    .navigate(R.id.action_fragmentHome_to_fragmentProfileSelect)
            },
            { it.dismiss() })
            .show(parentFragmentManager, "dialog-confirm")
    }
}
