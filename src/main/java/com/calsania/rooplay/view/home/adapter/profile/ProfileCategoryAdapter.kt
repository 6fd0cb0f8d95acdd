/*
 * Binds profile category items to rows, each of which holds its own horizontal list of app icons.
 */
package com.calsania.rooplay.view.home.adapter.profile

import android.view.LayoutInflater
import android.view.View
import app.recycler.ModelListAdapter
import com.calsania.rooplayfree.R

/**
 * The Me tab's categories; a tap on one of a row's apps reports that app's id.
 */
class ProfileCategoryAdapter(
    private val inflater: LayoutInflater,
    private val onAppClicked: (String) -> Unit
) : ModelListAdapter<ProfileCategoryItem, ProfileCategoryViewHolder>(inflater, R.layout.view_profile_category) {

    /**
     * The inflater and the tap callback are supplied when a holder is created, because each holder
     * builds its own app adapter at that point; bind only swaps the data.
     */
    override fun createHolder(view: View) = ProfileCategoryViewHolder(inflater, view, onAppClicked)

    override fun bindHolder(holder: ProfileCategoryViewHolder, model: ProfileCategoryItem) {
        holder.bind(model)
    }
}
