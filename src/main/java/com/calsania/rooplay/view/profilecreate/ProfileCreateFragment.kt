/*
 * Builds a paged profile creation screen, where a ViewPager2 and a radio group both show the
 * current step and ProfileCreateViewModel holds the page index. Swipes and radio taps both report
 * their index to setPage. The currentPage observer then moves the pager and checks the matching
 * radio, so the two controls stay in step. The loading, result and error streams drive the
 * progress bar, navigation home on success and an alert on failure.
 */
package com.calsania.rooplay.view.profilecreate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RadioGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2

import com.calsania.rooplay.ui.header.ToolbarHeader
import com.calsania.rooplay.util.AlertHelper
import com.calsania.rooplayfree.R

import lib.core.ui.ViewUtils

class ProfileCreateFragment : Fragment() {
    private lateinit var header: ToolbarHeader
    private lateinit var progress: ProgressBar
    private lateinit var radioGroup: RadioGroup
    private lateinit var pager: ViewPager2
    private lateinit var adapter: ProfileCreatePagerAdapter
    private lateinit var viewModel: ProfileCreateViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_profile_create, container, false)

        header = ToolbarHeader(view.findViewById(R.id.toolbar))
        // The back arrow goes through the activity's back handling rather than a direct navigation
        // action.
        header.backButton.setOnClickListener { requireActivity().onBackPressed() }

        progress = view.findViewById(R.id.progress_creating)

        radioGroup = view.findViewById<RadioGroup>(R.id.radio_page).apply {
            // The index is the checked id's position in the group, so radio order must match page
            // order. The lambda reads viewModel only when it fires, after it is assigned below.
            setOnCheckedChangeListener { _, checkedId ->
                viewModel.setPage(ViewUtils.indexOfId(radioGroup, checkedId))
            }
        }

        adapter = ProfileCreatePagerAdapter(this)

        pager = view.findViewById<ViewPager2>(R.id.pager_profile).apply {
            setAdapter(this@ProfileCreateFragment.adapter)

            // The pager is set to the first page before the callback is registered, so this
            // initial jump is not reported to setPage.
            setCurrentItem(0, false)
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageSelected(position: Int) {
                    viewModel.setPage(position)
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }
            })
        }

        viewModel = ViewModelProvider(this).get(ProfileCreateViewModel::class.java).apply {
            start()
            currentPage().observe(viewLifecycleOwner) { position ->
                pager.setCurrentItem(position, true)
                // This maps a position back to a radio id, for example position 2 to the third
                // child's id, which is the inverse of indexOfId above.
                radioGroup.check(ViewUtils.idAtIndex(radioGroup, position))
            }
            loading().observe(viewLifecycleOwner) { creating ->
                ViewUtils.setVisible(progress, creating)
            }
            createResult().observe(viewLifecycleOwner) {
                findNavController().navigate(R.id.action_fragmentProfileCreate_to_fragmentHome)
            }
            error().observe(viewLifecycleOwner) {
                AlertHelper.showAlert(this@ProfileCreateFragment, "Info", it.description)
            }
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
