/*
 * Binds star items to StarView rows and passes a row and its item to onDragStarted on long press,
 * leaving the drag itself to the caller.
 */
package com.calsania.rooplay.view.bonus.ui.star

import android.view.LayoutInflater
import android.view.View
import app.recycler.ModelListAdapter
import com.calsania.rooplayfree.R

/**
 * The bonus stars, one row per star; a long press on a row starts dragging that star.
 */
class StarAdapter(
    inflater: LayoutInflater,
    private val onDragStarted: (StarView, StarItem) -> Unit
) : ModelListAdapter<StarItem, StarView>(inflater, R.layout.view_star) {

    fun setItems(items: List<StarItem>) = setModels(items)

    override fun createHolder(view: View) = StarView(view)

    override fun bindHolder(holder: StarView, model: StarItem) {
        holder.bind(model)
        // Set on every bind so the listener captures the item now in this holder. Returning true
        // consumes the press, so no click follows it.
        holder.itemView.setOnLongClickListener {
            onDragStarted(holder, model)
            true
        }
    }
}
