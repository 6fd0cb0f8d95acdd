/*
 * Holds the home screen's UI state so the screen and its tab fragments share it. Tab, search state
 * and filter text are kept as LiveData that the views observe. The search button's visibility is
 * derived from the tab and the search state each time either changes. Dialogs go through a
 * first-in, first-out queue: the view queues keys and calls showNextDialog whenever it is ready
 * for the next one, and each key arrives through pendingDialog.
 */
package com.calsania.rooplay.view.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calsania.lucy.client.rpuser.dto.RpUserProfileDto
import com.calsania.rooplay.core.AppContainer
import lib.arch.android.lifecycle.livedata.event.SingleLiveEvent

/**
 * The app a tap asks to open; the fields go to the play dialog.
 */
data class SelectedApp(val id: String, val name: String, val url: String, val aspect: String)

/**
 * Shared by the home screen and its tabs: the selected tab, the search box and its text, the
 * profile shown on the tabs, the app a tap opens, and the queue of dialogs shown one at a time.
 */
class HomeViewModel : ViewModel() {
    private val userClient = AppContainer.get().onlineManager.rpUser
    /**
     * A getter, so the cache is read from the container on each use.
     */
    private val appCache get() = AppContainer.get().onlineManager.rpApp.cache

    private val profileState = MutableLiveData<RpUserProfileDto>()
    private val currentTabState = MutableLiveData(0)
    private val searchActiveState = MutableLiveData(false)
    private val searchButtonVisibleState = MutableLiveData(true)
    private val filterTextState = MutableLiveData("")
    private val selectedAppState = SingleLiveEvent<SelectedApp>()
    private val pendingDialogState = SingleLiveEvent<String>()

    /**
     * Keys are handed out in the order they were queued, because showNextDialog removes them from
     * the front.
     */
    private val dialogQueue = ArrayDeque<String>()
    private var startupQueued = false
    private var progressShown = false
    private var newAppsQueued = false

    val profile: LiveData<RpUserProfileDto>
        get() = profileState

    val filterText: LiveData<String>
        get() = filterTextState

    fun profile(): LiveData<RpUserProfileDto> = profileState
    fun currentTab(): LiveData<Int> = currentTabState
    /** Whether the search box is open. */
    fun searchActive(): LiveData<Boolean> = searchActiveState
    fun searchButtonVisible(): LiveData<Boolean> = searchButtonVisibleState
    fun selectedApp(): LiveData<SelectedApp> = selectedAppState
    fun pendingDialog(): LiveData<String> = pendingDialogState

    /**
     * Reads the selected profile again. The new-apps dialog joins the end of the queue once, after
     * the startup dialogs the view queued before it resumed.
     */
    fun refresh() {
        // With no selected profile, the last profile value stays in place.
        if (userClient.isProfileSelected) {
            profileState.value = userClient.profile
        }

        if (!newAppsQueued) {
            newAppsQueued = true
            queueDialog("new")
        }
    }

    fun selectTab(index: Int) {
        // Setting the value only on change keeps observers from receiving the same tab again.
        if (currentTabState.value != index) {
            currentTabState.value = index
        }
        updateSearchButton()
    }

    /**
     * Closing the search box also clears its text.
     */
    fun setSearchActive(active: Boolean) {
        searchActiveState.value = active
        if (!active) {
            search("")
        }
        updateSearchButton()
    }

    fun search(text: String) {
        // Same guard as selectTab: unchanged text does not notify observers.
        if (filterTextState.value != text) {
            filterTextState.value = text
        }
    }

    /**
     * The search button shows on the Play tab while the search box is closed.
     */
    private fun updateSearchButton() {
        // Example: on tab 0 with the box closed the button is visible; on tab 1, or with the box
        // open, it is hidden. searchActive is compared with true, so a null value counts as
        // closed.
        searchButtonVisibleState.value = currentTabState.value == 0 && searchActiveState.value != true
    }

    /**
     * An id the app cache does not hold is ignored.
     */
    fun selectApp(appId: String) {
        val app = appCache.GetAppById(appId) ?: return
        selectedAppState.value = SelectedApp(app.id, app.title, app.url, app.aspect)
    }

    fun openApp(appId: String) = selectApp(appId)

    /**
     * True once the startup dialogs have been queued; the first call marks them queued.
     */
    fun startupDialogsShown(): Boolean {
        val shown = startupQueued
        // Example: the first call returns false and every later call returns true, so the view
        // queues the startup dialogs only once per view model.
        startupQueued = true
        return shown
    }

    fun isProgressShown(): Boolean = progressShown

    fun queueDialog(key: String) {
        dialogQueue.addLast(key)
    }

    /**
     * Hands the next queued dialog key to the view; an empty queue does nothing.
     */
    fun showNextDialog() {
        val key = dialogQueue.removeFirstOrNull() ?: return
        if (key == "progress") {
            // isProgressShown becomes true when the progress dialog is handed out, not when it is
            // queued.
            progressShown = true
        }
        pendingDialogState.value = key
    }
}
