/*
 * Adapts TagItem lists for a RecyclerView: each row inflates the app_new_category layout and gets
 * a CategoryViewHolder, and binding passes the model to that holder's bind.
 */
package com.calsania.rooplay.home.apps.category

import android.view.LayoutInflater
import android.view.View

import app.recycler.ModelListAdapter

import com.calsania.rooplay.view.home.library.tag.TagItem
import com.calsania.rooplayfree.R

class TagLearnAdapter(inflater: LayoutInflater) : ModelListAdapter<TagItem, CategoryViewHolder>(inflater, R.layout.app_new_category) {

    override fun createHolder(view: View) = CategoryViewHolder(view)

    override fun bindHolder(holder: CategoryViewHolder, model: TagItem) = holder.bind(model)
}
