/*
 * Connects TagItem models to HomeTagViewHolder cells: ModelListAdapter inflates home_tag for each
 * cell, createHolder wraps the inflated view, and bindHolder delegates each model to bind.
 */
package com.calsania.rooplay.home.tag

import android.view.LayoutInflater
import android.view.View
import app.recycler.ModelListAdapter
import com.calsania.rooplay.view.home.library.tag.TagItem
import com.calsania.rooplayfree.R

class TagPlayAdapter(inflater: LayoutInflater) : ModelListAdapter<TagItem, HomeTagViewHolder>(inflater, R.layout.home_tag) {
    override fun createHolder(view: View): HomeTagViewHolder {
        return HomeTagViewHolder(view)
    }

    override fun bindHolder(holder: HomeTagViewHolder, model: TagItem) {
        holder.bind(model)
    }
}
