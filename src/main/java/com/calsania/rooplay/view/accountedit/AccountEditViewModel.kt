/*
 * Holds the account screen's email and subscription flag as LiveData, read from the shared client
 * manager and subscription client. Each refresh call pulls current values. The email is updated
 * only while logged in, so otherwise it keeps its last value or stays unset.
 */
package com.calsania.rooplay.view.accountedit

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calsania.lucy.client.IClientManager
import com.calsania.lucy.client.rpsubscription.RpSubscriptionClient
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.viewmodel.UserModel

class AccountEditViewModel : ViewModel() {

    private val clientManager: IClientManager
    private val rpSubscriptionClient: RpSubscriptionClient

    private val email: MutableLiveData<UserModel>
    private val subscribed: MutableLiveData<Boolean>
    private val loading: MutableLiveData<Boolean>

    init {
        val container = AppContainer.get()
        clientManager = container.clientManager
        rpSubscriptionClient = container.onlineManager.rpSubscription

        email = MutableLiveData<UserModel>()
        subscribed = MutableLiveData<Boolean>()
        loading = MutableLiveData<Boolean>()
    }

    fun refresh() {
        if (clientManager.IsLoggedIn()) {
            // Wraps the login email in a UserModel; the fragment reads only its email field.
            email.value = UserModel(clientManager.loginUserEmail)
        }
        subscribed.value = rpSubscriptionClient.isSubscribed
        loading.value = false
    }

    fun getSubscribed(): LiveData<Boolean> = subscribed
    fun getEmail(): LiveData<UserModel> = email
}
