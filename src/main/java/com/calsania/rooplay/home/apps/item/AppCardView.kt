/*
 * Shows one app card in a RecyclerView. The constructor caches the card's child views and styles
 * them, and bind fills them from an AppItem. Images come from Glide and from drawable names that
 * the shared app session turns into resource ids. Star progress appears twice, as an
 * obtained/total label and as a progress bar.
 */
package com.calsania.rooplay.home.apps.item

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority

import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.data.model.AppItem
import com.calsania.rooplay.widget.progress.ProgressBarView
import com.calsania.rooplay.util.CategoryBinder
import com.calsania.rooplay.util.difficultyIconName
import com.calsania.rooplay.util.starIconName
import com.calsania.rooplayfree.R

import lib.core.ui.ViewUtils

class AppCardView(view: View) : RecyclerView.ViewHolder(view) {

    private val resourceProvider = AppContainer.get().appSession

    private val iconView = view.findViewById<ImageView>(R.id.app_item_icon)
    private val categoryViews = listOf<ImageView>(
        view.findViewById(R.id.image_category_a),
        view.findViewById(R.id.image_category_b),
    )
    private val starView = view.findViewById<ImageView>(R.id.image_star)
    private val difficultyView = view.findViewById<ImageView>(R.id.image_difficulty)
    private val progressStar = ProgressBarView(view.findViewById(R.id.progress_star))
    private val starLabel = view.findViewById<TextView>(R.id.label_star)

    init {
        ViewUtils.applyStyle(view)
        ViewUtils.applyStyle(iconView)
        // The bar's drawable is set once here, so bind only has to update its progress value.
        progressStar.setDrawable(resourceProvider.getResourceId("@drawable/progress_star"))
    }

    fun bind(model: AppItem) {
        Glide.with(itemView).load(model.app.icon).priority(Priority.LOW).into(iconView)
        // Both category image views go to the helper together, in the order a then b, along with
        // the app's categories.
        CategoryBinder.bind(resourceProvider, model.categories, categoryViews)

        starView.setImageResource(resourceProvider.getResourceId(model.app.starId.starIconName))
        difficultyView.setImageResource(resourceProvider.getResourceId(model.app.difficulty.difficultyIconName))

        val obtained = model.progress.starTotal
        val total = model.app.starEarnMax

        // For example, 3 stars earned out of 9 possible shows as 3/9.
        starLabel.text = "${obtained}/${total}"

        val progress = CategoryBinder.progressOf(obtained, total)
        progressStar.setProgress(progress)
    }
}
