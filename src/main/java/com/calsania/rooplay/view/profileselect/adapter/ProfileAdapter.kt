/*
 * Builds on ModelListAdapter with the view_profile layout. bindHolder gives each holder a callback
 * that closes over that model's id, so onClicked learns only the id.
 */
package com.calsania.rooplay.view.profileselect.adapter

import android.view.LayoutInflater
import android.view.View
import app.recycler.ModelListAdapter
import com.calsania.rooplayfree.R

/**
 * Rows of the profile select list; a tap reports the row's profile id.
 */
class ProfileAdapter(
    inflater: LayoutInflater,
    private val onClicked: (String) -> Unit
) : ModelListAdapter<ProfileItem, ProfileViewHolder>(inflater, R.layout.view_profile) {

    override fun createHolder(view: View) = ProfileViewHolder(view)

    override fun bindHolder(holder: ProfileViewHolder, model: ProfileItem) {
        holder.bind(model) { onClicked(model.id) }
    }
}
