/*
 * Holds one home tag cell's icon view, looked up once at construction, and sets it from the
 * TagItem's icon resource on each bind.
 */
package com.calsania.rooplay.home.tag

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.calsania.rooplay.view.home.library.tag.TagItem
import com.calsania.rooplayfree.R

class HomeTagViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private var iconView = itemView.findViewById<ImageView>(R.id.image_icon)

    fun bind(model: TagItem) {
        iconView.setImageResource(model.icon)
    }
}
