/*
 * Draws one profile row. init sets touch feedback and click sound once per holder, and bind fills
 * the avatar and name from the ProfileItem.
 */
package com.calsania.rooplay.view.profileselect.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calsania.rooplayfree.R
import lib.core.ui.ViewUtils

class ProfileViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val avatarImage: ImageView = view.findViewById(R.id.image_avatar)
    private val nameLabel: TextView = view.findViewById(R.id.label_name)

    /**
     * The effects go on the row itself, not on the avatar or the name, so the whole row reacts to
     * presses.
     */
    init {
        ViewUtils.applyTouchFeedback(view)
        ViewUtils.applyClickSound(view)
    }

    /**
     * The listener is replaced on every bind, so a reused row reports its current profile.
     */
    fun bind(model: ProfileItem, onClicked: () -> Unit) {
        avatarImage.setImageResource(model.avatar)
        nameLabel.text = model.name
        itemView.setOnClickListener { onClicked() }
    }
}
