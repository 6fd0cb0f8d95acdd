/*
 * Shows a full-screen dialog for the current challenge: how many stars to earn in a category, the
 * progress so far, and the bonus stars it rewards. onCreateView finds the views, sets up two
 * flexbox-laid-out star lists, then refreshes an AccountViewModel and fills every view from its
 * profile LiveData. Views and adapters are lateinit, so the view lookups must run first, then the
 * recycler setup, and only then can the observer fire. Taps around the content, both buttons and
 * back press all go through cancel.
 */
package com.calsania.rooplay.challenge.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.calsania.lucy.client.rpapp.RpAppCache
import com.calsania.lucy.client.rpapp.RpAppClient
import com.calsania.lucy.client.rpuser.dto.RpUserProfileDto
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.star.list.StarAdapter
import com.calsania.rooplay.util.ChallengeProgressBinder
import com.calsania.rooplay.util.CategoryBinder
import com.calsania.rooplay.util.toResourceName
import com.calsania.rooplay.viewmodel.AccountViewModel
import com.calsania.rooplay.widget.progress.ProgressBarView
import com.calsania.rooplayfree.R

import app.core.ui.AppSession
import lib.core.ui.ViewUtils

/**
 * Every close path (background tap, both buttons, back press) calls onCancelClicked; the dialog
 * never dismisses itself, so the callback has to. A dialog the system recreates gets no callback,
 * and the default one only dismisses it.
 */
class ChallengeDialog(
    private val onCancelClicked: (ChallengeDialog) -> Unit = { it.dismiss() }
) : DialogFragment() {

    // deps
    private val session: AppSession = AppContainer.get().appSession
    // Both fields are read from AppContainer when the fragment object is constructed, so the
    // container must be ready before this dialog is created.
    private val rpAppClient: RpAppClient = AppContainer.get().onlineManager.rpApp
    private val rpAppCache: RpAppCache =  AppContainer.get().onlineManager.rpApp.cache

    // views
    private lateinit var requirementEarnLabel: TextView
    private lateinit var categoryImage: ImageView
    private lateinit var requirementRecycler: RecyclerView
    private lateinit var rewardRecycler: RecyclerView
    private lateinit var progressView: ProgressBarView
    private lateinit var progressTitle: TextView
    private lateinit var rewardLabel: TextView
    private lateinit var continueButton: Button
    private lateinit var cancelButton: ImageButton

    // adapters
    private lateinit var requirementAdapter: StarAdapter
    private lateinit var rewardAdapter: StarAdapter

    private lateinit var accountViewModel: AccountViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // make it full screen
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.StyleFullscreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_challenge, container, false)
            .apply {
                // The root fills the screen around the content card, so a tap outside the card
                // closes the dialog through cancel.
                setOnClickListener { cancel() }

                // override dialog background click
                // important conflicts with background cancel action
                findViewById<View>(R.id.layout_dialog).setOnClickListener { }

                // These lateinit assignments must happen here, because the setup calls below and
                // the profile observer read them.
                requirementEarnLabel = findViewById(R.id.label_requirement)
                categoryImage = findViewById(R.id.image_category)
                requirementRecycler = findViewById(R.id.recycler_requirement)
                rewardRecycler = findViewById(R.id.recycler_reward)
                // ProgressBarView wraps the found view rather than being one, so binders receive
                // this wrapper.
                progressView = ProgressBarView(findViewById(R.id.view_progress))
                progressTitle = findViewById(R.id.progress_title)
                rewardLabel = findViewById(R.id.label_reward)

                continueButton = findViewById(R.id.button_continue)
                // Both buttons get the same styling and feedback, and both only close the dialog;
                // continue does nothing else.
                continueButton.also { ViewUtils.applyButtonStyle(it); ViewUtils.applyTouchFeedback(it) }
                    .apply { setOnClickListener { cancel() } }

                cancelButton = findViewById(R.id.button_cancel)
                cancelButton.also { ViewUtils.applyButtonStyle(it); ViewUtils.applyTouchFeedback(it) }
                    .apply { setOnClickListener { cancel() } }
            }

        // These calls must follow the apply block, since they read the recycler fields, and must
        // precede the observer, which calls setItem on the adapters they create.
        setupRequirementRecycler(inflater)
        setupRewardRecycler(inflater)

        // load data
        accountViewModel = ViewModelProvider(this).get(AccountViewModel::class.java).apply {

            // The observer is tied to viewLifecycleOwner, so it stops with the view and is
            // re-registered if the view is recreated; each emitted profile rewrites every field
            // below.
            refresh()

            getProfile().observe(viewLifecycleOwner, Observer<RpUserProfileDto> { profile ->

                val challengeDef = profile.challengeDef
                val challengeInstance = profile.challengeInstance
                // A category id missing from the cache falls back to the client's default
                // category, so category is never null in the lines that follow.
                val category = rpAppCache.GetCategoryById(challengeDef.requirementCategoryId)?: rpAppClient.categoryDefault

                // category icon
                categoryImage.setImageResource(session.getResourceId(toResourceName(category.name)))

                // progress value
                ChallengeProgressBinder.bind(progressView, challengeDef, challengeInstance)
                CategoryBinder.bind(progressView, session, category.id)
                // For example, starTotal 3 and requirementStarCount 5 give "3/5".
                progressTitle.text = "${challengeInstance.starTotal}/${challengeDef.requirementStarCount}"
                // With requirementStarCount 5 this reads "Earn 5 Stars or higher in " followed by
                // the category name.
                requirementEarnLabel.text = "Earn ${challengeDef.requirementStarCount} Stars or higher in ${category.name}"
                rewardLabel.text = "Get ${challengeDef.rewardStarCount} BONUS Stars"

                // requirement
                requirementAdapter.setItem(challengeDef.requirementStarId, challengeDef.requirementStarCount)

                // reward
                rewardAdapter.setItem(challengeDef.rewardStarId, challengeDef.rewardStarCount)
            })
        }

        return view
    }

    // Only calls super; the lateinit view and adapter fields are not cleared here.
    override fun onDestroyView() {
        super.onDestroyView()
    }

    // setup recycler view
    private fun setupRequirementRecycler(inflater: LayoutInflater) {
        // Items flow left to right, wrap onto new rows and are centred vertically; the reward list
        // uses the same settings.
        val layout = FlexboxLayoutManager(context).apply {
            setFlexWrap(FlexWrap.WRAP)
            setJustifyContent(JustifyContent.FLEX_START)
            setFlexDirection(FlexDirection.ROW)
            setAlignItems(AlignItems.CENTER)
        }

        // Each list gets its own adapter, filled later by setItem with a star id and a count from
        // the profile.
        requirementAdapter = StarAdapter(inflater)
        requirementRecycler.layoutManager = layout
        requirementRecycler.adapter = requirementAdapter
    }

    // setup recycler view
    private fun setupRewardRecycler(inflater: LayoutInflater) {
        val layout = FlexboxLayoutManager(context).apply {
            setFlexWrap(FlexWrap.WRAP)
            setJustifyContent(JustifyContent.FLEX_START)
            setFlexDirection(FlexDirection.ROW)
            setAlignItems(AlignItems.CENTER)
        }

        rewardAdapter = StarAdapter(inflater)
        rewardRecycler.layoutManager = layout
        rewardRecycler.adapter = rewardAdapter
    }

    // Public so the click listeners, the back-press override and any caller share the one close
    // path.
    fun cancel() {
        onCancelClicked(this)
    }

    // Replacing the default Dialog routes back press to cancel instead of a plain dismiss; the
    // theme comes from the style set in onCreate.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // override dialog to intercept back button
        return object : Dialog(requireContext(), getTheme()) {
            override fun onBackPressed() {
                this@ChallengeDialog.cancel()
            }
        }
    }
}
