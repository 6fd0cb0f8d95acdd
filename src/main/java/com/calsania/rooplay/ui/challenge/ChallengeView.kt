/*
 * Shows the selected profile's challenge: the required and reward stars, the category icon, star
 * progress and the time left. onCreateView inflates the layout, finds the views, gives each star
 * list a wrapping flexbox layout and adapter, then refreshes the account view model and observes
 * its profile. Every profile emission redraws all these views from the profile's challenge
 * definition and instance. Both adapters are built before observing starts, because the observer
 * writes into them.
 */
package com.calsania.rooplay.ui.challenge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.widget.progress.ProgressBarView
import com.calsania.rooplay.util.ChallengeProgressBinder
import com.calsania.rooplay.util.CategoryBinder
import com.calsania.rooplay.util.DurationFormatter
import com.calsania.rooplay.util.toResourceName
import com.calsania.rooplay.star.list.StarAdapter
import com.calsania.rooplay.viewmodel.AccountViewModel
import com.calsania.rooplayfree.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ChallengeView : Fragment() {

    private lateinit var _accountViewModel: AccountViewModel

    /**
     * The session supplies drawable ids, the cache supplies categories by id, and the client
     * supplies the fallback category.
     */
    private val appSession = AppContainer.get().appSession
    private val rpAppClient = AppContainer.get().onlineManager.rpApp
    private val rpAppCache = AppContainer.get().onlineManager.rpApp.cache

    /**
     * Assigned in onCreateView; reading any of these views before then throws.
     */
    private lateinit var _labelRequirement: TextView
    private lateinit var _requirementRecycler: RecyclerView
    private lateinit var _requirementAdapter: StarAdapter
    private lateinit var _labelReward: TextView
    private lateinit var _rewardRecycler: RecyclerView
    private lateinit var _rewardAdapter: StarAdapter
    private lateinit var _imageCategory: ImageView
    private lateinit var _progress: ProgressBarView
    private lateinit var _progressTitle: TextView
    private lateinit var _labelTime: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.view_dailychallenge, container, false)

        _labelRequirement = view.findViewById<TextView>(R.id.label_requirement)
        _requirementRecycler = view.findViewById<RecyclerView>(R.id.recycler_requirement)
        // Needs _requirementRecycler already found, so it must stay below the line above.
        setupRequirements(inflater)
        _imageCategory = view.findViewById<ImageView>(R.id.image_category)
        _progress = ProgressBarView(view.findViewById(R.id.view_progress))
        _progressTitle = view.findViewById<TextView>(R.id.progress_title)
        _labelReward = view.findViewById<TextView>(R.id.label_reward)
        _rewardRecycler = view.findViewById<RecyclerView>(R.id.recycler_reward)
        // Same order rule: _rewardRecycler has to be assigned first.
        setupRewards(inflater)
        _labelTime = view.findViewById<TextView>(R.id.label_time)

        // Scoped to this fragment, so the view model lives as long as the fragment, not only its
        // view.
        _accountViewModel = ViewModelProvider(this).get(AccountViewModel::class.java)

        // refresh sets the profile only when one is selected; otherwise the observer never fires
        // and the views keep their inflated content.
        _accountViewModel.refresh()

        // Tied to the view's lifecycle, so updates stop after onDestroyView and resume with a new
        // observer if the view is recreated.
        _accountViewModel.getProfile().observe(viewLifecycleOwner, Observer { profile ->

            val challengeDef = profile.challengeDef
            val challengeInstance = profile.challengeInstance

            var cat = rpAppCache.GetCategoryById(challengeDef.requirementCategoryId)

            // An id missing from the cache falls back to the client's default category, so cat is
            // never null below.
            if (cat == null) cat = rpAppClient.categoryDefault

            // The category icon is looked up by the category's name
            _imageCategory.setImageResource(appSession.getResourceId(toResourceName(cat.name)))

            ChallengeProgressBinder.bind(_progress, challengeDef, challengeInstance)

            CategoryBinder.bind(_progress, appSession, cat.id)

            // Shows earned over required stars, for example "3/5".
            _progressTitle.setText("${challengeInstance.starTotal}/${challengeDef.requirementStarCount}")

            _labelRequirement.setText("Earn ${challengeDef.requirementStarCount} Stars or higher in ${cat.name}")

            _labelReward.setText("Get ${challengeDef.rewardStarCount} BONUS Stars")

            _requirementAdapter.setItem(challengeDef.requirementStarId, challengeDef.requirementStarCount)

            _rewardAdapter.setItem(challengeDef.rewardStarId, challengeDef.rewardStarCount)

            // No time zone in the pattern, so dateEnd is read in the device's default time zone.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US)

            val now = Date()
            var date = sdf.parse(challengeInstance.dateEnd)

            // A null parse result makes the remaining time zero.
            if (date == null) date = now

            // Milliseconds until the end; this goes negative once dateEnd has passed.
            val rem = date.time - now.time

            // Integer division truncates toward zero: 1999 ms gives 1 second and -1500 ms gives
            // -1.
            val remSeconds = rem / 1000

            _labelTime.setText(DurationFormatter.format(remSeconds))

        })

        return view

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Lays requirement stars out left to right, wrapping to new rows and aligned to the start.
     * Nested scrolling is off, so the list does not scroll on its own inside its parent.
     */
    private fun setupRequirements(inflater: LayoutInflater) {
        val layout = FlexboxLayoutManager(context)

        layout.setFlexWrap(FlexWrap.WRAP)
        layout.setJustifyContent(JustifyContent.FLEX_START)
        layout.setFlexDirection(FlexDirection.ROW)
        layout.setAlignItems(AlignItems.FLEX_START)

        _requirementAdapter = StarAdapter(inflater)

        _requirementRecycler.layoutManager = layout
        _requirementRecycler.adapter = _requirementAdapter
        _requirementRecycler.setNestedScrollingEnabled(false)
    }

    /**
     * Same flexbox setup for rewards. It builds a separate layout manager because one cannot be
     * attached to two RecyclerViews.
     */
    private fun setupRewards(inflater: LayoutInflater) {
        val layout = FlexboxLayoutManager(context)

        layout.setFlexWrap(FlexWrap.WRAP)
        layout.setJustifyContent(JustifyContent.FLEX_START)
        layout.setFlexDirection(FlexDirection.ROW)
        layout.setAlignItems(AlignItems.FLEX_START)

        _rewardAdapter = StarAdapter(inflater)

        _rewardRecycler.layoutManager = layout
        _rewardRecycler.adapter = _rewardAdapter
        _rewardRecycler.setNestedScrollingEnabled(false)
    }
}
