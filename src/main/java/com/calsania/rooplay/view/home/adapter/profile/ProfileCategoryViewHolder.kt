/*
 * Binds one category of the Me tab and owns a nested horizontal list of app icons. The nested
 * AppIconAdapter is created once per holder and receives a new model list on every bind. Glide
 * loads each icon into its ImageView, and the nested adapter clears that load when an icon view is
 * recycled. A tap on an icon passes the app id to the callback given at creation.
 */
package com.calsania.rooplay.view.home.adapter.profile

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.recycler.ModelListAdapter
import com.bumptech.glide.Glide
import com.calsania.lucy.client.rpapp.dto.RpAppDto
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.util.CategoryBinder
import com.calsania.rooplay.widget.progress.ProgressBarView
import com.calsania.rooplayfree.R

/**
 * A Me tab category row: icon, name, progress bar and level, and a row of the played apps, whose
 * icons load from the server. recycle releases those icons when the row leaves the screen.
 */
class ProfileCategoryViewHolder(inflater: LayoutInflater, view: View, onAppClicked: (String) -> Unit) :
    RecyclerView.ViewHolder(view) {

    private val session = AppContainer.get().appSession
    private val iconView: ImageView = view.findViewById(R.id.image_icon)
    private val titleView: TextView = view.findViewById(R.id.label_title)
    private val levelView: TextView = view.findViewById(R.id.label_level)
    private val progressView = ProgressBarView(view.findViewById<View>(R.id.progress))
    private val appRecycler: RecyclerView = view.findViewById(R.id.recycler_app)
    private val appAdapter = AppIconAdapter(inflater, onAppClicked)

    init {
        appRecycler.layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        appRecycler.adapter = appAdapter
        // Keeps the inner list from taking part in nested scrolling with the outer list.
        appRecycler.isNestedScrollingEnabled = false
    }

    fun bind(model: ProfileCategoryItem) {
        iconView.setImageResource(model.icon)
        titleView.text = model.title
        levelView.text = "Level ${model.level}"
        progressView.setProgress(model.progress)
        CategoryBinder.bind(progressView, session, model.categoryId)
        // Replaces the previous category's apps, since holders are reused across rows.
        appAdapter.setModels(model.apps)
    }

    fun recycle() {
        // Empties the inner list so it holds none of this row's apps once the row leaves the
        // screen.
        appAdapter.clearModels()
    }

    private class AppIconAdapter(inflater: LayoutInflater, private val onClicked: (String) -> Unit) :
        ModelListAdapter<RpAppDto, AppIconHolder>(inflater, R.layout.view_profile_category_app) {

        override fun createHolder(view: View) = AppIconHolder(view)

        override fun bindHolder(holder: AppIconHolder, model: RpAppDto) {
            // Glide.with the item view ties the request to that view's lifecycle. The click
            // listener is set again on each bind so it carries this app's id.
            Glide.with(holder.itemView).load(model.icon).into(holder.icon)
            holder.icon.setOnClickListener { onClicked(model.id) }
        }

        override fun onViewRecycled(holder: AppIconHolder) {
            // Cancels any pending load and releases the image, so a reused icon view does not show
            // the previous app's icon.
            Glide.with(holder.itemView).clear(holder.icon)
        }
    }

    private class AppIconHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The item layout's root must be an ImageView; any other view type makes this cast fail.
         */
        val icon = view as ImageView
    }
}
