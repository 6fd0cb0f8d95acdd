/*
 * Keeps the Play tab's filter state and rebuilds its three lists from the app cache on every
 * change. Each selection method updates the state and then calls update, which recomputes
 * categories, tags and apps together. Because of this, the lists always agree on what is selected.
 * The lists have no value until load or another change first runs update.
 */
package com.calsania.rooplay.view.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calsania.lucy.client.rpapp.RpAppCache
import com.calsania.lucy.client.rpapp.dto.RpAppCategoryDto
import com.calsania.lucy.client.rpapp.dto.RpAppDto
import com.calsania.lucy.client.rpapp.dto.RpAppTagDto
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.data.model.AppItem
import com.calsania.rooplay.util.TagSets
import com.calsania.rooplay.util.categoryIcon
import com.calsania.rooplay.util.tagIconName
import com.calsania.rooplay.view.home.adapter.category.CategoryFilterItem
import com.calsania.rooplay.view.home.adapter.tag.TagFilterItem

/**
 * The Play tab: the app grid from the app cache, narrowed by the selected category, the selected
 * tag and the search text. Tapping the selected category or tag again clears it.
 */
class CombinedHomeViewModel : ViewModel() {
    private val session = AppContainer.get().appSession
    private val onlineManager = AppContainer.get().onlineManager
    private val userClient = AppContainer.get().onlineManager.rpUser

    /**
     * Only these categories appear in the filter row. When no category is selected, they also
     * supply the tag list.
     */
    private val categoryIds = setOf("1", "2", "3", "4")

    private var selectedCategoryId: String? = null
    private var selectedTagId: String? = null
    private var filter = ""

    private val categoriesState = MutableLiveData<List<CategoryFilterItem>>()
    private val tagsState = MutableLiveData<List<TagFilterItem>>()
    private val appsState = MutableLiveData<List<AppItem>>()

    val categories: LiveData<List<CategoryFilterItem>>
        get() = categoriesState

    val tags: LiveData<List<TagFilterItem>>
        get() = tagsState

    val apps: LiveData<List<AppItem>>
        get() = appsState

    fun load() = update()

    fun setFilter(text: String) {
        // Trimmed so that surrounding spaces do not prevent a match.
        filter = text.trim()
        update()
    }

    /**
     * A tag that is not among the new category's tags is cleared with it.
     */
    fun selectCategory(category: RpAppCategoryDto) {
        selectedCategoryId = if (selectedCategoryId == category.id) null else category.id
        // Checked after the category changes, so it tests against the new category's tags. A null
        // tag is never in the set and is simply set to null again.
        if (selectedTagId !in tagIds(onlineManager.rpApp.cache)) {
            selectedTagId = null
        }
        update()
    }

    fun selectTag(tag: RpAppTagDto) {
        selectedTagId = if (selectedTagId == tag.id) null else tag.id
        update()
    }

    /**
     * The tags grouped under the selected category, or under all four when none is selected.
     */
    private fun tagIds(cache: RpAppCache): Set<String> =
        TagSets.tagIdsFor(cache, selectedCategoryId?.let { setOf(it) } ?: categoryIds)

    /**
     * All three conditions must hold. An empty filter matches every title, because every string
     * contains "". Example: category "2" with filter "cat" keeps an app in category 2 titled
     * "Cats".
     */
    private fun matches(app: RpAppDto): Boolean =
        (selectedCategoryId == null || app.categoryIds.contains(selectedCategoryId)) &&
            (selectedTagId == null || app.tagIds.contains(selectedTagId)) &&
            app.title.contains(filter, ignoreCase = true)

    private fun update() {
        val cache = onlineManager.rpApp.cache

        categoriesState.value = cache.GetCategories()
            .filter { categoryIds.contains(it.id) }
            .map { CategoryFilterItem(it, session.getResourceId(categoryIcon(it)), it.id == selectedCategoryId) }

        // Tag ids that the cache has no tag for are dropped.
        tagsState.value = tagIds(cache)
            .mapNotNull { cache.GetTagById(it) }
            .map {
                TagFilterItem(it, session.getResourceId(tagIconName(it)), session.getResourceId(tagIconName(it, true)), it.id == selectedTagId)
            }

        // Each app carries its categories, the user's progress in it and its locked state, all
        // read again on every update.
        appsState.value = cache.GetApps()
            .filter { matches(it) }
            .map { AppItem(it, cache.GetCategoriesByAppId(it.id), userClient.GetAppProgressById(it.id), onlineManager.IsAppLocked(it.id)) }
    }
}
