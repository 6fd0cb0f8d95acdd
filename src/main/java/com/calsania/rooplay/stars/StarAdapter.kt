/*
 * Shows a list of drawable resource IDs, one star row each, every row inflated from view_star and
 * showing its integer as an icon.
 */
package com.calsania.rooplay.stars

import android.view.LayoutInflater
import android.view.View
import app.recycler.ModelListAdapter
import com.calsania.rooplayfree.R

class StarAdapter constructor(
    inflater: LayoutInflater
) : ModelListAdapter<Int, StarViewHolder>(inflater, R.layout.view_star)
{
    override fun createHolder(view: View): StarViewHolder {
        return StarViewHolder(view);
    }

    /**
     * The model is a drawable resource ID, not a count or index.
     */
    override fun bindHolder(holder: StarViewHolder, model: Int) {
        holder.setIconResource(model);
    }
}
