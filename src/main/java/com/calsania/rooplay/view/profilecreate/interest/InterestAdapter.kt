/*
 * Binds each InterestModel to an InterestViewHolder built from view_interest, and sends the
 * holder's click back to the caller's onClicked.
 */
package com.calsania.rooplay.view.profilecreate.interest

import android.view.LayoutInflater
import android.view.View
import app.recycler.ModelListAdapter
import com.calsania.rooplayfree.R

class InterestAdapter(
    inflater: LayoutInflater,
    private val onClicked: (InterestModel) -> Unit
) : ModelListAdapter<InterestModel, InterestViewHolder>(inflater, R.layout.view_interest) {

    override fun createHolder(view: View) = InterestViewHolder(view)

    override fun bindHolder(holder: InterestViewHolder, model: InterestModel) {
        // The lambda captures this model, so a recycled holder reports the item it currently
        // shows.
        holder.bind(model) {
            onClicked(model)
        }
    }
}
