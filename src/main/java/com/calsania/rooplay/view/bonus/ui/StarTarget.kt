/*
 * Shows one category target of the bonus screen and reacts to drag events over it. id stays empty
 * until setProgress runs. setProgress fills the icon, progress bar and level from the app cache
 * and the session. setAction receives the drag event actions and changes only the view's scale.
 */
package com.calsania.rooplay.view.bonus.ui

import android.view.DragEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.util.CategoryBinder
import com.calsania.rooplay.util.categoryIcon
import com.calsania.rooplay.widget.progress.ProgressBarView
import com.calsania.rooplayfree.R

/**
 * A category of the bonus screen that stars are dropped on (view_star_target): its icon, progress
 * and level. id is the category shown, set with its progress.
 */
class StarTarget(val view: View) {
    private val session = AppContainer.get().appSession
    private val iconImage: ImageView = view.findViewById(R.id.image_category)
    private val progress = ProgressBarView(view.findViewById<View>(R.id.progress))
    private val levelLabel: TextView = view.findViewById(R.id.label_level)

    /**
     * Empty until the first setProgress call.
     */
    var id: String = ""
        private set

    /**
     * progress is the fraction of the current level, 0 to 1.
     */
    fun setProgress(categoryId: String, progress: Float, level: Int) {
        id = categoryId
        val cache = AppContainer.get().onlineManager.rpApp.cache
        // An id the cache does not hold falls back to the default category, so the icon is always
        // set.
        val category = cache.GetCategoryById(categoryId) ?: AppContainer.get().onlineManager.rpApp.categoryDefault
        iconImage.setImageResource(session.getResourceId(categoryIcon(category)))
        this.progress.setProgress(progress)
        CategoryBinder.bind(this.progress, session, categoryId)
        levelLabel.text = "Level $level"
    }

    /**
     * Shows the drag's state: the target grows while a star is held over it.
     */
    fun setAction(action: Int) {
        val scale = if (action == DragEvent.ACTION_DRAG_ENTERED) 1.2f else 1f
        // ACTION_DRAG_LOCATION repeats while the star moves over the target. Applying its scale of
        // 1 would undo the 1.2 set on ACTION_DRAG_ENTERED, so it is skipped. Every other action,
        // such as exit, drop or end, resets the scale to 1.
        if (action != DragEvent.ACTION_DRAG_LOCATION) {
            view.scaleX = scale
            view.scaleY = scale
        }
    }
}
