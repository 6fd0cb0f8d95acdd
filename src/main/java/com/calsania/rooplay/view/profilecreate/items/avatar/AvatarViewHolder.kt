/*
 * Draws one avatar cell. init sets touch feedback and click sound once per holder. bind sets the
 * image, replaces the tap listener, and shows the selection mark only for the chosen model;
 * otherwise the mark takes no space.
 */
package com.calsania.rooplay.view.profilecreate.items.avatar

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.calsania.rooplayfree.R
import lib.core.ui.ViewUtils

class AvatarViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val iconButton: ImageButton = view.findViewById(R.id.image_icon)
    private val selectionImage: ImageView = view.findViewById(R.id.image_selection)

    init {
        ViewUtils.applyTouchFeedback(iconButton)
        ViewUtils.applyClickSound(iconButton)
    }

    fun bind(model: AvatarModel, onClicked: () -> Unit) {
        iconButton.setImageResource(model.icon)
        iconButton.setOnClickListener { onClicked() }
        ViewUtils.setVisible(selectionImage, model.isSelected)
    }
}
