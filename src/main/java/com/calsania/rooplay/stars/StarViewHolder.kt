/*
 * Holds the icon ImageView of one star row, looked up once when the holder is built, and sets its
 * drawable from a resource ID.
 */
package com.calsania.rooplay.stars

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.calsania.rooplayfree.R

class StarViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {
    private val imageIcon : ImageView = view.findViewById(R.id.image_icon)

    fun setIconResource(iconResource: Int) {
        imageIcon.setImageResource(iconResource);
    }
}
