/*
 * Binds each AppItem to an AppViewHolder along with that app's tags. Only tag ids in a set
 * computed once from the shared app cache are kept, and the tag records found for them become
 * TagItem rows.
 */
package com.calsania.rooplay.home.apps.list

import android.view.LayoutInflater
import android.view.View
import com.calsania.lucy.client.rpapp.dto.RpAppTagDto
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.data.model.AppItem
import com.calsania.rooplay.util.TagSets
import com.calsania.rooplay.view.home.library.tag.TagItem
import com.calsania.rooplayfree.R
import app.recycler.ModelListAdapter

internal class AppAdapter(private val inflater: LayoutInflater, private val onClicked: (appId: String) -> Unit) :
    ModelListAdapter<AppItem, AppViewHolder>(inflater, R.layout.app_new) {

    /**
     * Read at construction, so AppContainer must be initialised before the adapter is created.
     */
    private val cache = AppContainer.get().onlineManager.rpApp.cache

    private val categoryIds = setOf("1", "2", "3", "4")

    private val selectedIds = TagSets.tagIdsFor(cache, categoryIds)

    override fun createHolder(view: View) = AppViewHolder(inflater, view)

    override fun bindHolder(holder: AppViewHolder, model: AppItem) {
        val tags = buildTagItems(model.app.id) { it in selectedIds }
        holder.bind(model, tags, onClicked)
    }

    /**
     * Filters the app's tag ids first, then looks each one up and drops those with no record; ids
     * "2" and "9" with only "2" selected and found give one item.
     */
    private fun buildTagItems(appId: String, filter: (String) -> Boolean): List<TagItem> =
        cache.GetTagIdsByAppId(appId).asSequence()
            .filter(filter)
            .map(cache::GetTagById)
            .filter(TagNullFilter())
            .map { TagItemMapper(it!!) }
            .toList()

    private class TagNullFilter : (RpAppTagDto?) -> Boolean {
        override fun invoke(tag: RpAppTagDto?) = tag != null
    }

    private object TagItemMapper : (RpAppTagDto) -> TagItem {
        override fun invoke(value: RpAppTagDto) = TagItem(value.id, value.name, 0, 0, false)
    }
}
