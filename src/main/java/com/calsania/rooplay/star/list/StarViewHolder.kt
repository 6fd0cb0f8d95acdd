/*
 * Looks up the icon view once per row view. On bind, it sets the icon to the drawable that
 * starIconResource returns for the star id.
 */
package com.calsania.rooplay.star.list

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.calsania.rooplay.util.starIconResource
import com.calsania.rooplayfree.R

class StarViewHolder(view: View) :
    RecyclerView.ViewHolder(view) {

    private val iconView: ImageView
    init {
        iconView = view.findViewById(R.id.image_icon)
    }

    fun bindStar(starId: String) {
        iconView.setImageResource(starIconResource(starId))
    }

}
