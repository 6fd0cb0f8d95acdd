/*
 * Shows the Play tab's tag filters in the same way as the category row, with the same layout,
 * dimming and tap handling. The only difference is that the selected tag shows its coloured icon.
 */
package com.calsania.rooplay.view.home.adapter.tag

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.recycler.ModelListAdapter
import com.calsania.lucy.client.rpapp.dto.RpAppTagDto
import com.calsania.rooplayfree.R

/**
 * A tag in the Play tab's filter row. icon and iconColor are drawable resource ids (0 when none);
 * the selected tag shows the coloured one.
 */
data class TagFilterItem(val tag: RpAppTagDto, val icon: Int, val iconColor: Int, val selected: Boolean)

class TagAdapter(inflater: LayoutInflater, private val onClicked: (TagFilterItem) -> Unit) :
    ModelListAdapter<TagFilterItem, TagFilterViewHolder>(inflater, R.layout.home_filter) {

    override fun createHolder(view: View) = TagFilterViewHolder(view)

    override fun bindHolder(holder: TagFilterViewHolder, model: TagFilterItem) = holder.bind(model, onClicked)
}

class TagFilterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val iconView = view.findViewById<ImageView>(R.id.image_icon)
    private val titleView = view.findViewById<TextView>(R.id.label_title)

    fun bind(model: TagFilterItem, onClicked: (TagFilterItem) -> Unit) {
        // Example: a tag with icon A and iconColor B shows B while selected and A otherwise.
        iconView.setImageResource(if (model.selected) model.iconColor else model.icon)
        titleView.text = model.tag.name
        itemView.isSelected = model.selected
        itemView.alpha = if (model.selected) 1f else 0.5f
        // Set on each bind, so a tap reports the item with the selected flag it was bound with.
        itemView.setOnClickListener { onClicked(model) }
    }
}
