/*
 * Builds the interest-picking page, the last page of profile creation: a wrapping grid of
 * interests backed by a view model shared with the parent fragment. The adapter is set up before
 * the fragment observes the model's interest list, and loadInterests is called only after that, so
 * each list the model publishes reaches an adapter that exists. Tapping an interest sends its id
 * to selectInterest, while the continue button calls finishProfile instead of nextPage, ending the
 * flow rather than moving on.
 */
package com.calsania.rooplay.view.profilecreate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import lib.core.ui.makeBgTransparentOnFocus
import lib.core.ui.scaleUpOnFocus
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.calsania.rooplay.view.profilecreate.interest.InterestAdapter
import com.calsania.rooplayfree.R

class InterestFragment : Fragment() {

    private lateinit var _profileViewModel: ProfileCreateViewModel

    private lateinit var _interestRecycler: RecyclerView
    private lateinit var _interestAdapter: InterestAdapter

    private lateinit var _buttonContinue: Button

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_profile_create_interest, container, false)
        view.apply {

            _buttonContinue = view.findViewById(R.id.button_continue)
            _buttonContinue.apply {
                makeBgTransparentOnFocus()
                scaleUpOnFocus()
                setOnClickListener { submitInterests() }
            }

            _interestRecycler = findViewById(R.id.layout_interest)
            // Needs _interestRecycler assigned just above, and must finish before the observer
            // below touches _interestAdapter.
            setupInterestList(inflater)
        }

        // the view model is shared with the parent fragment
        _profileViewModel = ViewModelProvider(requireParentFragment()).get(ProfileCreateViewModel::class.java)

        _profileViewModel.interestModels().observe(
            viewLifecycleOwner,
            Observer { _interestAdapter.setModels(it) }
        )

        // Called on each view creation, after the observer is in place.
        _profileViewModel.loadInterests()

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Unlike the other pages, which call nextPage, this page ends the flow through finishProfile.
     */
    private fun submitInterests() = _profileViewModel.finishProfile()

    private fun selectInterest(id: String) = _profileViewModel.selectInterest(id)

    private fun setupInterestList(inflater: LayoutInflater) {
        val flexboxLayoutManager = FlexboxLayoutManager(context)
        flexboxLayoutManager.apply {
            setFlexWrap(FlexWrap.WRAP)
            setJustifyContent(JustifyContent.FLEX_START)
            setFlexDirection(FlexDirection.ROW)
            setAlignItems(AlignItems.CENTER)
        }

        // The adapter's click callback hands back the tapped item; only its id goes to the view
        // model.
        _interestAdapter = InterestAdapter(inflater) { selectInterest(it.id) }
        _interestRecycler.apply {
            layoutManager = flexboxLayoutManager
            adapter = _interestAdapter
            isNestedScrollingEnabled = false
        }
    }

}
