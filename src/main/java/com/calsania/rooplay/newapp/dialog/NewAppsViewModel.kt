/*
 * Builds the list of new apps for the dialog. It takes the apps tagged "New" from the app cache,
 * keeps two, sorts them and wraps each with its categories, the user's progress and a locked flag.
 * The result is published through read-only LiveData.
 */
package com.calsania.rooplay.newapp.dialog

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calsania.lucy.client.RooplayOnlineManager
import com.calsania.lucy.client.rpapp.dto.RpAppDto
import com.calsania.lucy.client.rpuser.RpUserClient
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.data.model.AppItem

class NewAppsViewModel : ViewModel() {

    private val onlineManager: RooplayOnlineManager = AppContainer.get().onlineManager
    private val userClient: RpUserClient = AppContainer.get().onlineManager.rpUser
    private val appCache = AppContainer.get().onlineManager.rpApp.cache

    private val appsLiveData = MutableLiveData<List<AppItem>>()
    public val appsList: LiveData<List<AppItem>>
        get() = appsLiveData

    private fun createItem(appDto: RpAppDto): AppItem {
        val categories = appCache.GetCategoriesByAppId(appDto.id)
        val progressDto = userClient.GetAppProgressById(appDto.id)
        val locked = onlineManager.IsAppLocked(appDto.id)

        return AppItem(appDto, categories, progressDto, locked)
    }

    public fun loadNewApps() {
        val RecentAppTagName = "New"

        // The first two apps in cache order are taken before sorting, so the sort only orders that
        // pair. Fewer than two tagged apps yields a shorter list, and none yields an empty one.
        val apps = appCache.GetAppsByTagName(RecentAppTagName)
            .toList()
            .take(2)
            .sortedWith(AppComparator())
            .map { createItem(it) }

        // Setting value directly requires the main thread.
        appsLiveData.value = apps
    }

}
