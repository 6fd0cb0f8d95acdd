package com.calsania.rooplay.viewmodel

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calsania.lucy.client.rpsubscription.dto.RpSubscriptionSubscribeResponse
import com.calsania.rooplay.app.AppContainer
import com.calsania.rooplay.error.ServiceError

/**
 * Holds subscription state for observers: the subscribe result, a service error and a loading
 * flag.
 */
class SubscriptionViewModel : ViewModel() {

    private val store = AppContainer.instance().store
    private val billing = AppContainer.instance().billing
    private val analytics = AppContainer.instance().analytics
    private val clientManager = AppContainer.instance().clientManager
    private val clients = AppContainer.instance().clients
    private val client_rpsubscription = AppContainer.instance().clients.rpSubscription

    private val loadingLiveData = MutableLiveData<Boolean>()
    private val subscribeResult = e.a.a.a.a.a.a<RpSubscriptionSubscribeResponse>()
    private val errorLiveData = e.a.a.a.a.a.a<ServiceError>()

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
