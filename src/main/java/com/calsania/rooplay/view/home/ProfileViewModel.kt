/*
 * Computes the Me tab's state from the user client and the app cache whenever the view asks.
 * refreshProfile sets whether the two buttons are enabled. refreshCategories builds one item per
 * fixed category. Both methods check for a selected profile first, giving the disabled and empty
 * state when none is selected.
 */
package com.calsania.rooplay.view.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.util.CategoryBinder
import com.calsania.rooplay.util.categoryIcon
import com.calsania.rooplay.view.home.adapter.profile.ProfileCategoryItem

/**
 * The Me tab: whether its Bonus and Switch profile buttons work, and the selected profile's
 * progress in each category.
 */
class ProfileViewModel : ViewModel() {
    private val userClient = AppContainer.get().onlineManager.rpUser
    private val rpApp = AppContainer.get().onlineManager.rpApp
    private val session = AppContainer.get().appSession

    /**
     * The categories shown, the same four as the bonus screen's targets.
     */
    private val categoryIds = listOf("1", "2", "3", "4")

    private val bonusEnabledState = MutableLiveData(false)
    private val profileSelectEnabledState = MutableLiveData(false)
    private val categoriesState = MutableLiveData<List<ProfileCategoryItem>>()

    val bonusEnabled: LiveData<Boolean>
        get() = bonusEnabledState

    val profileSelectEnabled: LiveData<Boolean>
        get() = profileSelectEnabledState

    val categories: LiveData<List<ProfileCategoryItem>>
        get() = categoriesState

    /**
     * Bonus works while the selected profile holds bonus stars; switching needs a selected profile.
     */
    fun refreshProfile() {
        val selected = userClient.isProfileSelected
        // The && stops before profile is read when no profile is selected. Example: stars with
        // quantities 0 and 2 enable Bonus, while all zeros leave it disabled.
        bonusEnabledState.value = selected && userClient.profile.bonusStars.any { it.quantity > 0 }
        profileSelectEnabledState.value = selected
    }

    /**
     * Each category with the profile's progress in it and the apps of the category it has earned
     * stars in; empty with no profile selected.
     */
    fun refreshCategories() {
        if (!userClient.isProfileSelected) {
            categoriesState.value = emptyList()
            return
        }

        val cache = rpApp.cache
        // The list keeps the order of categoryIds. An id missing from the cache shows the default
        // category's name and icon, while its progress still comes from that id.
        categoriesState.value = categoryIds.map { id ->
            val category = cache.GetCategoryById(id) ?: rpApp.categoryDefault
            val progress = userClient.GetCategoryProgressById(id)
            // Apps with no stars earned are left out, so a category can show an empty app row.
            ProfileCategoryItem(
                id,
                category.name,
                CategoryBinder.progressOf(progress),
                progress.level,
                session.getResourceId(categoryIcon(category)),
                cache.GetApps().filter { id in it.categoryIds && userClient.GetAppProgressById(it.id).starTotal > 0 }
            )
        }
    }
}
