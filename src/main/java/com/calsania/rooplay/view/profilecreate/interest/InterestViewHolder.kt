/*
 * Renders one interest tile. The image button shows the model's background and icon, and taps on
 * it go to the given callback. The selection image is visible only when the model is selected.
 */
package com.calsania.rooplay.view.profilecreate.interest

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.calsania.rooplayfree.R
import lib.core.ui.applyClickSound
import lib.core.ui.applyTouchFeedback
import lib.core.ui.setVisible

class InterestViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val iconButton: ImageButton = view.findViewById(R.id.image_icon)
    private val selectionImage: ImageView = view.findViewById(R.id.image_selection)

    /**
     * Touch feedback and click sound are attached once per holder, not again on every bind.
     */
    init {
        iconButton.applyTouchFeedback()
        iconButton.applyClickSound()
    }

    fun bind(model: InterestModel, onClicked: () -> Unit) {
        iconButton.setBackgroundResource(model.background)
        iconButton.setImageResource(model.icon)
        iconButton.setOnClickListener {
            onClicked()
        }

        selectionImage.setVisible(model.isSelected)
    }
}
