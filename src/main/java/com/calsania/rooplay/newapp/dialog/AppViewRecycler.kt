/*
 * Clears each app row's icon when the RecyclerView recycles it. The cast throws if a holder is not
 * an AppViewHolder.
 */
package com.calsania.rooplay.newapp.dialog

import androidx.recyclerview.widget.RecyclerView
import com.calsania.rooplay.home.apps.list.AppViewHolder

object AppViewRecycler : RecyclerView.RecyclerListener {

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as AppViewHolder).clearIcon()
    }

}
