/*
 * Holds the bonus screen's state as LiveData and fills it from the rpUser client held by
 * AppContainer. Stars and category progress are read synchronously from the client. redeemStar
 * sends an asynchronous request and sets busy before sending it. Both of its handlers reload the
 * stars, publish either the result or an error, and clear busy again.
 */
package com.calsania.rooplay.view.bonus

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calsania.lucy.client.rpuser.dto.RpUserBonusStarRedeemResponse
import com.calsania.lucy.client.rpuser.dto.RpUserProfileBonusStarDto
import com.calsania.lucy.client.rpuser.dto.RpUserProfileProgressAppCategoryDto
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.error.ServiceError
import lib.arch.android.lifecycle.livedata.event.SingleLiveEvent

class BonusViewModel : ViewModel() {

    private val client = AppContainer.get().onlineManager.rpUser
    private val bonusStars = MutableLiveData<List<RpUserProfileBonusStarDto>>()
    private val categoryProgress = MutableLiveData<List<RpUserProfileProgressAppCategoryDto>>()
    private val redeemResults = SingleLiveEvent<RpUserBonusStarRedeemResponse>()
    private val errors = SingleLiveEvent<ServiceError>()
    /**
     * Guards redeemStar against overlapping requests; the fragment also shows a progress bar from
     * it.
     */
    private val busy = MutableLiveData<Boolean>()

    fun getBonusStars(): LiveData<List<RpUserProfileBonusStarDto>> = bonusStars
    fun getCategoryProgress(): LiveData<List<RpUserProfileProgressAppCategoryDto>> = categoryProgress
    fun getRedeemResult(): LiveData<RpUserBonusStarRedeemResponse> = redeemResults
    fun getErrors(): LiveData<ServiceError> = errors
    fun getBusy(): LiveData<Boolean> = busy

    fun loadBonusStars() {
        if (client.isProfileSelected) {
            // One entry per star: a copy of the dto with its quantity set to 1
            val expandedStars = client.profile.bonusStars.flatMap { dto ->
                val quantity = dto.quantity
                List(quantity) {
                    dto.copy(quantity = 1)
                }
            }
            bonusStars.value = expandedStars.sortedWith(compareBy { it.starId })
        } else {
            // Without a selected profile the list is emptied, so observers clear any stars shown
            // before.
            bonusStars.value = emptyList()
        }
    }

    fun loadCategoryProgress() {
        // The same four fixed ids the fragment registers targets for; the list order matches them.
        categoryProgress.value = listOf(
            client.GetCategoryProgressById("1"),
            client.GetCategoryProgressById("2"),
            client.GetCategoryProgressById("3"),
            client.GetCategoryProgressById("4")
        )
    }

    fun redeemStar(categoryId: String, starId: String) {
        // The check and set run on the same LiveData, so only one request is active at a time.
        if (busy.value == true) {
            return
        }
        busy.value = true
        client.RedeemBonusStar(categoryId, starId)
            .WithSuccessHandler {
                // Stars are re-read on every outcome so the list matches the profile again and the
                // star hidden by the drag is settled.
                loadBonusStars()
                if (it.result == "Success") {
                    loadCategoryProgress()
                    redeemResults.value = it
                } else {
                    // A completed call whose result is anything other than "Success" is reported
                    // as an error with code 0.
                    errors.value = ServiceError(0, it.result)
                }
                busy.value = false
            }
            .WithFailureHandler { _, code, description ->
                loadBonusStars()
                errors.value = ServiceError(code, description)
                busy.value = false
            }
            .Execute()
    }

    fun resetBusy() {
        // Called when the view is created so that a stale busy state cannot block drags.
        busy.value = false
    }
}
