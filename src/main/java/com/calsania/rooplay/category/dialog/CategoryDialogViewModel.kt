/*
 * Builds the dialog's category list from the cached category catalogue plus one progress lookup
 * per category, and publishes it through LiveData. loadCategories does all the lookups
 * synchronously on the calling thread and then posts the finished list with setValue, so it must
 * be called on the main thread.
 */
package com.calsania.rooplay.category.dialog

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.ui.AppSession
import com.calsania.lucy.client.rpapp.RpAppCache
import com.calsania.lucy.client.rpuser.RpUserClient
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.util.CategoryBinder
import com.calsania.rooplay.util.categoryIcon
import com.calsania.rooplay.view.home.model.category.CategoryItem

class CategoryDialogViewModel : ViewModel() {
    /**
     * Dependencies are fetched from AppContainer once, when the view model is constructed.
     */
    private val appSession: AppSession = AppContainer.get().appSession

    private val rpUserClient: RpUserClient = AppContainer.get().onlineManager.rpUser
    private val appCache: RpAppCache = AppContainer.get().onlineManager.rpApp.cache

    /**
     * Only these ids are shown. Other cached categories are dropped, and an id missing from the
     * cache yields no cell.
     */
    private val categoryIds = setOf("1", "2", "3", "4")

    private val categories = MutableLiveData<List<CategoryItem>>()

    fun getCategories(): LiveData<List<CategoryItem>> {
        return categories
    }

    fun loadCategories() {
        // arrange data for the view
        val items = appCache.GetCategories()
            .asSequence()
            .filter { categoryIds.contains(it.id) }
            .sortedBy { it.id }
            .map {
                // A single response supplies both the progress fraction and the level for the
                // cell.
                val progressResponse = rpUserClient.GetCategoryProgressById(it.id)
                CategoryItem(
                    categoryId = it.id,
                    title = it.name,
                    progress = CategoryBinder.progressOf(progressResponse),
                    level = progressResponse.level,
                    icon = appSession.getResourceId(categoryIcon(it)),
                    iconCompleted = appSession.getResourceId(categoryIcon(it, completed = true)),
                    selected = false
                )
            }
            .toList()

        categories.setValue(items)
    }
}
