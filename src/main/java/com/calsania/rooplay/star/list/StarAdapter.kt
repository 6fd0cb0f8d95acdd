/*
 * Inflates view_star for each row and binds each String model, a star id, to its StarViewHolder.
 */
package com.calsania.rooplay.star.list

import android.view.LayoutInflater
import android.view.View
import com.calsania.rooplayfree.R
import app.recycler.SingleItemAdapter

class StarAdapter(inflater: LayoutInflater) :
    SingleItemAdapter<String, StarViewHolder>(inflater, R.layout.view_star) {

    override fun createHolder(view: View) = StarViewHolder(view)

    override fun bindHolder(holder: StarViewHolder, model: String) {
        holder.bindStar(model)
    }

}
