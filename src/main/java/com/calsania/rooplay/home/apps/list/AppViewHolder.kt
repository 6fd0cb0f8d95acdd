/*
 * Holds the views of one app row and fills them from an AppItem: title, Glide-loaded icon,
 * category images, lock visibility and a nested vertical tag list with its own TagLearnAdapter.
 * View lookups and the nested recycler are set up once per holder. bind runs for every item the
 * holder is reused for, so it resets each view and the click listener.
 */
package com.calsania.rooplay.home.apps.list

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.data.model.AppItem
import com.calsania.rooplay.home.apps.category.TagLearnAdapter
import com.calsania.rooplay.util.CategoryBinder
import com.calsania.rooplay.view.home.library.tag.TagItem
import com.calsania.rooplayfree.R
import lib.core.ui.ViewUtils

internal class AppViewHolder(inflater: LayoutInflater, view: View) : RecyclerView.ViewHolder(view) {

    private val appSession = AppContainer.get().appSession

    private val iconImage: ImageView = view.findViewById(R.id.image_icon)

    private val lockImage: ImageView = view.findViewById(R.id.image_lock)

    private val titleLabel: TextView = view.findViewById(R.id.label_title)

    private val categoryImages =
        listOf<ImageView>(view.findViewById(R.id.image_category_a), view.findViewById(R.id.image_category_b))

    private val tagRecycler: RecyclerView = view.findViewById(R.id.recycler_tag_learn)

    private val tagAdapter = TagLearnAdapter(inflater)

    /**
     * Property initialisers run before this block, so tagRecycler and tagAdapter already exist
     * when setupTagRecycler uses them.
     */
    init {
        ViewUtils.applyTouchFeedback(view)

        ViewUtils.roundedOutline(iconImage)

        setupTagRecycler()
    }

    /**
     * Cancels any pending Glide load and clears the icon, so a recycled row does not show a late
     * image.
     */
    fun clearIcon() {
        Glide.with(itemView).clear(iconImage)
    }

    fun bind(model: AppItem, tags: List<TagItem>, onClicked: (appId: String) -> Unit) {
        titleLabel.text = model.app.title

        Glide.with(itemView)
            .load(model.app.icon)
            .into(iconImage)

        CategoryBinder.bind(appSession, model.categories, categoryImages)

        ViewUtils.setVisible(lockImage, model.locked)

        tagAdapter.setModels(tags)

        // Replaced on every bind so the click reports the id of the item currently shown.
        itemView.setOnClickListener { onClicked(model.app.id) }
    }

    private fun setupTagRecycler() {
        val context = itemView.context

        val layoutManager = LinearLayoutManager(context)

        layoutManager.setOrientation(RecyclerView.VERTICAL)

        tagRecycler.layoutManager = layoutManager

        tagRecycler.adapter = tagAdapter
    }
}
