/*
 * Shows the Play tab's category filters. The adapter creates and binds CategoryFilterViewHolder
 * rows, and a tap passes the bound item back to onClicked.
 */
package com.calsania.rooplay.view.home.adapter.category

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.recycler.ModelListAdapter
import com.calsania.lucy.client.rpapp.dto.RpAppCategoryDto
import com.calsania.rooplayfree.R

/**
 * A category in the Play tab's filter row; icon is a drawable resource id (0 when none).
 */
data class CategoryFilterItem(val category: RpAppCategoryDto, val icon: Int, val selected: Boolean)

class CategoryAdapter(inflater: LayoutInflater, private val onClicked: (CategoryFilterItem) -> Unit) :
    ModelListAdapter<CategoryFilterItem, CategoryFilterViewHolder>(inflater, R.layout.home_filter) {

    override fun createHolder(view: View) = CategoryFilterViewHolder(view)

    override fun bindHolder(holder: CategoryFilterViewHolder, model: CategoryFilterItem) = holder.bind(model, onClicked)
}

class CategoryFilterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val iconView = view.findViewById<ImageView>(R.id.image_icon)
    private val titleView = view.findViewById<TextView>(R.id.label_title)

    fun bind(model: CategoryFilterItem, onClicked: (CategoryFilterItem) -> Unit) {
        iconView.setImageResource(model.icon)
        titleView.text = model.category.name
        // isSelected sets the row's selected view state, and the alpha below dims unselected rows
        // to half opacity.
        itemView.isSelected = model.selected
        itemView.alpha = if (model.selected) 1f else 0.5f
        // Set on every bind, so a tap passes the item as it is bound now, including its current
        // selected flag.
        itemView.setOnClickListener { onClicked(model) }
    }
}
