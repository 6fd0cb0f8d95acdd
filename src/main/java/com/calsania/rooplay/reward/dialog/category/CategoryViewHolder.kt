/*
 * Holds one category row: an icon, a title, a progress bar and a nested star list, all looked up
 * once in init. bind refills every part from a model, so a reused row shows only the new model's
 * data. The nested list uses the same flexbox settings as the dialog's lists.
 */
package com.calsania.rooplay.reward.dialog.category

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.widget.progress.ProgressBarView
import com.calsania.rooplay.util.CategoryBinder
import com.calsania.rooplay.stars.StarAdapter
import com.calsania.rooplayfree.R

class CategoryViewHolder(inflater: LayoutInflater, view: View) :
    RecyclerView.ViewHolder(view) {

    /**
     * This is assigned in setupStarRecycler, which init calls, so it is set before any bind.
     */
    private lateinit var _starAdapter: StarAdapter

    private val iconView: ImageView
    private val titleView: TextView
    private val progressView: ProgressBarView
    private val starRecycler: RecyclerView
    private val appSession = AppContainer.get().appSession

    init {
        iconView = view.findViewById<ImageView>(R.id.image_icon)
        titleView = view.findViewById<TextView>(R.id.label_title)
        // The progress view is wrapped in a ProgressBarView, which bind drives.
        progressView = ProgressBarView(view.findViewById<View>(R.id.progress))
        starRecycler = view.findViewById<RecyclerView>(R.id.recycler_star_progress)

        // This call has to follow the starRecycler assignment, because setup attaches the layout
        // and adapter to it.
        setupStarRecycler(inflater, view.context)
    }

    fun bind(model: RewardCategoryModel) {
        iconView.setImageResource(model.iconNormal)
        titleView.text = model.displayName

        val stars = ArrayList<Int>()
        // A starCount of 3 gives three filled stars. A count of 0 or less gives an empty list.
        for (i in 1..model.starCount) {
            stars.add(R.drawable.icon_star_2_small)
        }

        _starAdapter.setModels(stars)
        progressView.setProgress(model.progress)
        // CategoryBinder.bind receives the app session and the category id after the model's
        // progress has been set.
        CategoryBinder.bind(progressView, appSession, model.id)
        progressView.getView().visibility = View.VISIBLE
    }

    private fun setupStarRecycler(inflater: LayoutInflater, context: Context) {
        val layout = FlexboxLayoutManager(context)
        layout.setFlexWrap(FlexWrap.WRAP)
        layout.setJustifyContent(JustifyContent.FLEX_START)
        layout.setFlexDirection(FlexDirection.ROW_REVERSE)
        layout.setAlignItems(AlignItems.CENTER)

        _starAdapter = StarAdapter(inflater)
        starRecycler.layoutManager = layout
        starRecycler.adapter = _starAdapter
    }
}
