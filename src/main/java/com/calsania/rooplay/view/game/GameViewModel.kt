/*
 * Tracks one play at a time. playStart records the start time and tells the server. playEnd
 * measures from that time, records the app as recently played and sends the end.
 */
package com.calsania.rooplay.view.game

import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.calsania.lucy.client.RooplayOnlineManager
import com.calsania.lucy.client.rpapp.RpAppCache
import com.calsania.lucy.client.rpuser.RpUserClient
import com.calsania.lucy.client.rpuser.dto.RpUserPlayAppEndResponse
import com.calsania.rooplay.core.AppContainer
import lib.arch.android.lifecycle.livedata.event.SingleLiveEvent

/**
 * Scoped to the activity: the game screen reports the play's start and end here, and home
 * observes playAppEndResponse for the result once the game screen has closed.
 */
class GameViewModel : ViewModel() {
    private val onlineManager: RooplayOnlineManager = AppContainer.get().onlineManager
    private val rpUserClient: RpUserClient = AppContainer.get().onlineManager.rpUser
    private val appCache: RpAppCache = AppContainer.get().onlineManager.rpApp.cache

    private val playAppEndSignal = SingleLiveEvent<RpUserPlayAppEndResponse>()
    /**
     * Set by playStart; playEnd measures the play's length from it.
     */
    private var playStartTime = 0L

    fun playAppEndResponse(): LiveData<RpUserPlayAppEndResponse> = playAppEndSignal

    fun playStart(appId: String) {
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so
        // changing the clock does not affect the measured duration.
        playStartTime = SystemClock.elapsedRealtime()
        rpUserClient.PlayStart(appId).Execute()
    }

    /**
     * Records the time played (in seconds) as a recent app and ends the play for the app's
     * categories; the server's answer is posted to playAppEndResponse.
     */
    fun playEnd(appId: String) {
        // Example: 90500 ms between start and end gives 90.5 seconds.
        val elapsed = (SystemClock.elapsedRealtime() - playStartTime) / 1000.0
        onlineManager.AddRecentlyPlayedApp(appId, elapsed)

        // An app the cache does not hold ends with an empty category list.
        rpUserClient
            .PlayEnd(appId, appCache.GetAppById(appId)?.categoryIds ?: listOf())
            .WithSuccessHandler { playAppEndSignal.value = it }
            .Execute()
    }
}
