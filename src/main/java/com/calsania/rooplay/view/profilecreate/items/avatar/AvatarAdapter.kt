/*
 * Adapts avatar models to rows. ModelListAdapter inflates view_avatar, createHolder wraps each
 * row, and bindHolder hands the tapped model to onClicked.
 */
package com.calsania.rooplay.view.profilecreate.items.avatar

import android.view.LayoutInflater
import android.view.View
import app.recycler.ModelListAdapter
import com.calsania.rooplayfree.R

class AvatarAdapter(
    inflater: LayoutInflater,
    private val onClicked: (AvatarModel) -> Unit
) : ModelListAdapter<AvatarModel, AvatarViewHolder>(inflater, R.layout.view_avatar) {

    override fun createHolder(view: View) = AvatarViewHolder(view)

    override fun bindHolder(holder: AvatarViewHolder, model: AvatarModel) {
        holder.bind(model) { onClicked(model) }
    }
}
