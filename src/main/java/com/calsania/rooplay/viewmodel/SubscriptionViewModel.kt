package com.calsania.rooplay.viewmodel

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calsania.lucy.client.rpsubscription.dto.RpSubscriptionSubscribeResponse
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.error.ServiceError
import lib.arch.android.lifecycle.livedata.event.SingleLiveEvent

/**
 * Holds subscription state for observers: the subscribe result, a service error and a loading
 * flag.
 */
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

    fun subscribe(activity: Activity, productId: String, location: String) {}

    /**
     * Sets the value directly, so call it from the main thread.
     */
    fun resetLoading() { loadingLiveData.value = false }

    /**
     * Only read-only LiveData leaves this class, so only this ViewModel writes errors.
     */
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
