/*
 * Holds one star row: bind records the star id, sets its icon and makes it visible, and
 * setStarVisible hides or shows only the icon.
 */
package com.calsania.rooplay.view.bonus.ui.star

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.calsania.rooplay.util.starIconResource
import com.calsania.rooplayfree.R

/**
 * A bonus star row (view_star). starId is the star it shows; a dragged star is hidden while it is
 * held, keeping its place in the list.
 */
class StarView(view: View) : RecyclerView.ViewHolder(view) {
    private val iconView: ImageView = view.findViewById(R.id.image_icon)

    var starId: String = ""
        private set

    fun bind(item: StarItem) {
        starId = item.starId
        iconView.setImageResource(starIconResource(item.starId))
        // A recycled holder may still be hidden from an earlier drag, so every bind shows the icon
        // again.
        setStarVisible(true)
    }

    fun setStarVisible(visible: Boolean) {
        // INVISIBLE rather than GONE keeps the icon's space, so the row does not shrink while its
        // star is hidden.
        iconView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }
}
