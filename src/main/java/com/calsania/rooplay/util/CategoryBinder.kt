/*
 * Binds category visuals: progress fractions for bars, category icons into a fixed row of image
 * views, and a bar drawable for each category, with resource names resolved by AppSession.
 */
package com.calsania.rooplay.util

import android.view.View
import android.widget.ImageView
import app.core.ui.AppSession
import com.calsania.lucy.client.rpapp.dto.RpAppCategoryDto
import com.calsania.lucy.client.rpuser.dto.RpUserProfileProgressAppCategoryDto
import com.calsania.rooplay.widget.progress.ProgressBarView

object CategoryBinder {
    /**
     * How far the category is into its current level: xpRemainder of xpRemainder + xpToNextLevel.
     */
    fun progressOf(progress: RpUserProfileProgressAppCategoryDto): Float =
        progressOf(progress.xpRemainder, progress.xpRemainder + progress.xpToNextLevel)

    /**
     * value / total as a fraction, 0 when total is 0 or less; 3 of 10 gives 0.3.
     */
    fun progressOf(value: Int, total: Int): Float {
        // Guards the division: a total of 0 or less yields 0, never NaN or infinity. A value above
        // the total is not clamped, so 12 of 10 gives 1.2.
        if (total <= 0) return 0f
        return value.toFloat() / total.toFloat()
    }

    /**
     * Shows the icons of the first categories, one per image view; image views left over are
     * hidden.
     */
    fun bind(session: AppSession, categories: List<RpAppCategoryDto>, images: List<ImageView>) {
        // Loops over the views, not the categories, so categories beyond the view count are not
        // shown: three categories into two views shows the first two.
        images.forEachIndexed { index, image ->
            val category = categories.getOrNull(index)
            if (category == null) {
                image.visibility = View.GONE
            } else {
                // A name with no drawable resolves to 0, which is passed on as is.
                image.setImageResource(session.getResourceId(categoryIcon(category)))
                image.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Draws the bar in its category's look, the drawable "progress_category_<id>"; a category
     * without one keeps the bar's drawable.
     */
    fun bind(progressBar: ProgressBarView, session: AppSession, categoryId: String) {
        progressBar.setDrawable(session.getResourceId("progress_category_$categoryId"))
    }
}
