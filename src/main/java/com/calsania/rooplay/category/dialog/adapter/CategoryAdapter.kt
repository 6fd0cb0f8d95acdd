/*
 * Adapts CategoryItem models to the dialog's grid: ModelListAdapter inflates
 * dialog_progress_category per cell, and bindHolder copies the icon, level and progress into the
 * holder.
 */
package com.calsania.rooplay.category.dialog.adapter

import android.view.LayoutInflater
import android.view.View
import app.recycler.ModelListAdapter
import com.calsania.rooplay.view.home.model.category.CategoryItem
import com.calsania.rooplayfree.R

class CategoryAdapter(inflater: LayoutInflater) : ModelListAdapter<CategoryItem, CategoryViewHolder>(inflater, R.layout.dialog_progress_category) {
    override fun createHolder(view: View): CategoryViewHolder {
        return CategoryViewHolder(view)
    }

    override fun bindHolder(holder: CategoryViewHolder, model: CategoryItem) {
        // CategoryBinder writes to the same progress bar, so setProgress below runs last and its
        // model.progress value is what remains.
        holder.bindCategoryId(model.categoryId)

        holder.setIconResource(model.icon)
        holder.setLevelText(model.level)

        holder.setProgress(model.progress)
    }
}
