/*
 * Runs a subscription purchase. Store billing yields a token, the token goes to the subscription
 * service, and the result or error is published as a single event for observers. A loading flag
 * blocks overlapping purchases until an outcome arrives or resetLoading is called.
 */
package com.calsania.rooplay.viewmodel

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calsania.lucy.client.rpsubscription.dto.RpSubscriptionSubscribeResponse
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.error.ServiceError
import lib.arch.android.lifecycle.livedata.event.SingleLiveEvent

class SubscriptionViewModel : ViewModel() {

    private val store = AppContainer.get().billing
    private val billing = AppContainer.get().billing
    private val analytics = AppContainer.get().analytics
    private val clientManager = AppContainer.get().clientManager
    private val clients = AppContainer.get().onlineManager
    private val client_rpsubscription = AppContainer.get().onlineManager.rpSubscription

    private val loadingLiveData = MutableLiveData<Boolean>()
    private val subscribeResult = SingleLiveEvent<RpSubscriptionSubscribeResponse>()
    private val errorLiveData = SingleLiveEvent<ServiceError>()

    /**
     * Buys productId through the store's billing, then records the purchase on the server. Calls
     * made while a purchase runs are ignored; every outcome sets loading back to false.
     */
    fun subscribe(activity: Activity, productId: String, location: String) {
        // Compared with true because the value is null before the first purchase.
        if (loadingLiveData.value == true) return
        loadingLiveData.value = true

        billing.purchase(activity, productId) { token ->
            // No token: the store took no payment, so there is nothing to record.
            if (token == null) {
                errorLiveData.value = ServiceError(0, "The purchase was not completed, so no subscription was started.")
                loadingLiveData.value = false
                return@purchase
            }

            // Sends the billing provider name together with the product and the store token.
            client_rpsubscription.Subscribe(billing.provider, productId, token)
                .WithSuccessHandler {
                    // Logged for every service reply, whether or not the subscription became
                    // active.
                    analytics.logEvent("subscribe", mapOf("result" to it.result, "item_name" to productId, "location" to location))
                    // The client's own handler has already taken isSubscribed from the response.
                    if (client_rpsubscription.isSubscribed) {
                        subscribeResult.value = it
                    } else {
                        // The reply's result text becomes the description, with code 0 since the
                        // service reported no failure.
                        errorLiveData.value = ServiceError(0, it.result)
                    }
                    loadingLiveData.value = false
                }
                .WithFailureHandler { _, code, description ->
                    errorLiveData.value = ServiceError(code, description)
                    loadingLiveData.value = false
                }
                .Execute()
        }
    }

    /**
     * Clears the guard so a later subscribe call runs even if the current purchase has not yet
     * reported back.
     */
    fun resetLoading() { loadingLiveData.value = false }

    fun getError(): LiveData<ServiceError> {
        return errorLiveData
    }

    fun getSubscribeResult(): LiveData<RpSubscriptionSubscribeResponse> {
        return subscribeResult
    }

    fun getLoading(): LiveData<Boolean> {
        return loadingLiveData
    }

}
