/*
 * Connects RewardCategoryModel items to rows from view_category, passing the inflater and layout
 * to ModelListAdapter and binding each row through CategoryViewHolder.
 */
package com.calsania.rooplay.reward.dialog.category

import android.view.LayoutInflater
import android.view.View

import app.recycler.ModelListAdapter

import com.calsania.rooplayfree.R

class CategoryAdapter(private val _inflater: LayoutInflater) :
    ModelListAdapter<RewardCategoryModel, CategoryViewHolder>(_inflater, R.layout.view_category) {

    override fun createHolder(view: View): CategoryViewHolder {
        // The holder needs the inflater to build its own nested star list.
        return CategoryViewHolder(_inflater, view)
    }
    override fun bindHolder(holder: CategoryViewHolder, model: RewardCategoryModel) {
       holder.bind(model)
    }
}
