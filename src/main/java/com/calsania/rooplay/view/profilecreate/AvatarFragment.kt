/*
 * Builds the avatar-picking page of profile creation: a wrapping grid of avatars fed by a view
 * model shared with the parent fragment. The adapter is created first, then the fragment observes
 * the model's avatar list and pushes each new list into the adapter, and only then asks the model
 * to load avatars, so the result lands in an adapter that already exists. A tap on an avatar
 * reports its id back to the model, and the continue button moves the model to its next page.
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
import com.calsania.rooplay.view.profilecreate.items.avatar.AvatarAdapter
import com.calsania.rooplayfree.R

class AvatarFragment : Fragment() {

    private lateinit var _profileViewModel: ProfileCreateViewModel

    private lateinit var _avatarRecycler: RecyclerView
    private lateinit var _avatarAdapter: AvatarAdapter

    private lateinit var _buttonContinue: Button

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_profile_create_avatar, container, false)
        view.apply {

            _buttonContinue = view.findViewById(R.id.button_continue)
            _buttonContinue.apply {
                makeBgTransparentOnFocus()
                scaleUpOnFocus()
                setOnClickListener { submitAvatar() }
            }

            _avatarRecycler = findViewById(R.id.layout_avatar)
            // Must run before the observer is registered, since the observer uses the lateinit
            // _avatarAdapter.
            setupAvatarList(inflater)
        }

        // the view model is shared with the parent fragment
        _profileViewModel = ViewModelProvider(requireParentFragment()).get(ProfileCreateViewModel::class.java)

        _profileViewModel.avatarModels().observe(
            viewLifecycleOwner,
            Observer { _avatarAdapter.setModels(it) }
        )

        // Runs on every new view, after observing, so each recreated view asks the model for
        // avatars again.
        _profileViewModel.loadAvatars()

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun submitAvatar() = _profileViewModel.nextPage()

    private fun selectAvatar(id: String) = _profileViewModel.selectAvatar(id)

    private fun setupAvatarList(inflater: LayoutInflater) {
        // Items flow left to right, wrap to a new row when the row is full, start at the left edge
        // and are centred vertically within each row.
        val flexboxLayoutManager = FlexboxLayoutManager(context)
        flexboxLayoutManager.apply {
            setFlexWrap(FlexWrap.WRAP)
            setJustifyContent(JustifyContent.FLEX_START)
            setFlexDirection(FlexDirection.ROW)
            setAlignItems(AlignItems.CENTER)
        }

        _avatarAdapter = AvatarAdapter(inflater) { selectAvatar(it.id) }
        _avatarRecycler.apply {
            layoutManager = flexboxLayoutManager
            adapter = _avatarAdapter
            isNestedScrollingEnabled = false
        }
    }

}
