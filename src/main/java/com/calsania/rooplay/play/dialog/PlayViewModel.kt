/*
 * Loads one app's details for a play dialog and publishes them through LiveData: the app item, two
 * tag lists built from the shared app cache, and whether the user marked the app as a favourite.
 * loadApp must run first, because toggleFavourite reads the app from appModel. Toggling sends an
 * Add or Remove request through the user client and, on success, refreshes favourite from the
 * client's state.
 */
package com.calsania.rooplay.play.dialog

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.data.model.AppItem
import com.calsania.rooplay.util.TagSets
import com.calsania.rooplay.util.tagIconName
import com.calsania.rooplay.view.home.library.tag.TagItem

class PlayViewModel : ViewModel() {
    private val resourceProvider = AppContainer.get().appSession

    private val onlineManager = AppContainer.get().onlineManager
    private val userClient = AppContainer.get().onlineManager.rpUser
    private val appCache = AppContainer.get().onlineManager.rpApp.cache
    /**
     * Guards toggleFavourite so only one favourite update runs at a time; both the success and
     * failure handlers clear it when the request ends.
     */
    private var updating = false

    private val categoryIds = setOf("1", "2", "3", "4")
    private val excludedTagIds = setOf("200", "201", "202", "203", "204", "205", "207", "208", "209", "210", "212", "213")

    private val _appModel = MutableLiveData<AppItem>()
    val appModel: LiveData<AppItem> get() = _appModel

    private val _favourite = MutableLiveData<Boolean>()
    val favourite: LiveData<Boolean> get() = _favourite

    private val _tagItems = MutableLiveData<List<TagItem>>()
    val tagItems: LiveData<List<TagItem>> get() = _tagItems

    private val _categoryItems = MutableLiveData<List<TagItem>>()
    val categoryItems: LiveData<List<TagItem>> get() = _categoryItems

    /**
     * The !! makes this throw if the cache has no app for the id; categories, progress and lock
     * state are read for the same id.
     */
    private fun createAppItem(appId: String): AppItem {
        val app = appCache.GetAppById(appId)!!
        val categories = appCache.GetCategoriesByAppId(appId)
        val progress = userClient.GetAppProgressById(appId)
        val isLocked = onlineManager.IsAppLocked(appId)
        return AppItem(app, categories, progress, isLocked)
    }

    // Builds list items for the app's tags whose ids are in the given set.
    private fun fetchAppTags(appId: String, tagIds: Set<String>): List<TagItem> {
        return appCache.GetTagIdsByAppId(appId).asSequence()
            .filter { tagIds.contains(it) }
            .map { appCache.GetTagById(it) }
            .filterNotNull()
            .map {
                TagItem(
                    id = it.id,
                    name = it.name,
                    icon = resourceProvider.getResourceId(tagIconName(it)),
                    iconColor = resourceProvider.getResourceId(tagIconName(it, true)),
                    learned = false
                )
            }.toList()
    }

    fun loadApp(appId: String) {
        _appModel.value = createAppItem(appId)
        // Keeps only the tags whose ids are in excludedTagIds, so this list holds just those ids.
        _tagItems.value = fetchAppTags(appId, excludedTagIds)

        // Category tags are whichever tag ids TagSets derives from the cache for the four category
        // ids.
        val tagIds = TagSets.tagIdsFor(appCache, categoryIds)
        _categoryItems.value = fetchAppTags(appId, tagIds)
        _favourite.value = userClient.IsFavouriteApp(appId)
    }

    fun toggleFavourite() {
        if (updating) return
        updating = true

        val appItem = _appModel.value ?: return

        // The action comes from the client's current state, not from the favourite LiveData, so an
        // app that is already a favourite sends Remove.
        val action = if (userClient.IsFavouriteApp(appItem.app.id)) "Remove" else "Add"
        userClient.UpdateFavouriteApp(appItem.app.id, action)
            .WithSuccessHandler {
                _favourite.value = userClient.IsFavouriteApp(appItem.app.id)
                updating = false
            }
            .WithFailureHandler { _, _, _ -> updating = false }
            .Execute()
    }
}
