/*
 * Holds one category cell's icon, level label and progress bar, all looked up once when the holder
 * is created. Each setter writes one widget. bindCategoryId hands the shared progress bar to
 * CategoryBinder along with the app session.
 */
package com.calsania.rooplay.category.dialog.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.util.CategoryBinder
import com.calsania.rooplay.widget.progress.ProgressBarView
import com.calsania.rooplayfree.R

class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val appSession = AppContainer.get().appSession

    private val rootView = view

    private val iconView = rootView.findViewById<ImageView>(R.id.image_icon)

    private val levelLabel = rootView.findViewById<TextView>(R.id.label_level)
    /**
     * One ProgressBarView wrapper per holder, shared by setProgress and bindCategoryId, so their
     * call order decides which value is shown.
     */
    private val progressBar = ProgressBarView(rootView.findViewById(R.id.progress))


    fun setProgress(progress: Float) {
        progressBar.setProgress(progress)
    }

    fun setIconResource(resId: Int) {
        iconView.setImageResource(resId)
    }

    fun setLevelText(level: Int) {
        // The text is built inline rather than from a string resource; for example, 3 becomes
        // "Level 3".
        levelLabel.text = "Level ${level}"
    }

    fun bindCategoryId(categoryId: String) {
        CategoryBinder.bind(progressBar, appSession, categoryId)
    }
}
