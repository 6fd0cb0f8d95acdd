/*
 * Runs the start-up calls against the online services as a fixed chain and reports each step
 * through LiveData that the fragment observes. Each step starts only in the previous step's
 * success callback: login, then user init, then analytics init, then profile selection. error is
 * used only by the healthcheck; every failure after it goes to loginError. progress is a plain
 * MutableLiveData, so it keeps its last value for a view that observes it later.
 */
package com.calsania.rooplay.view.bootstrap

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calsania.lucy.client.IClientManager
import com.calsania.lucy.client.RooplayOnlineManager
import com.calsania.lucy.client.healthcheck.dto.HealthcheckResponse
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.error.ServiceError
import com.calsania.rooplay.util.AnalyticsInitializer
import lib.arch.android.lifecycle.livedata.event.SingleLiveEvent
import app.config.ConfigProvider

/**
 * Start-up chain: checkHealth reports the healthcheck (or error); the fragment then calls proceed,
 * which logs in with the stored account, initialises the user, selects the stored profile and asks
 * the fragment to proceed (or reports loginError). progress runs from 0 to 100 along the way.
 */
class BootstrapViewModel : ViewModel() {
    private val config: ConfigProvider = AppContainer.get().config
    private val clientManager: IClientManager = AppContainer.get().clientManager
    private val onlineManager: RooplayOnlineManager = AppContainer.get().onlineManager

    private val progressState = MutableLiveData<Int>()
    private val healthcheckSignal = SingleLiveEvent<HealthcheckResponse>()
    private val errorSignal = SingleLiveEvent<ServiceError>()
    private val proceedSignal = SingleLiveEvent<Unit?>()
    private val loginErrorSignal = SingleLiveEvent<ServiceError>()

    val progress: LiveData<Int> get() = progressState
    val healthcheck: LiveData<HealthcheckResponse> get() = healthcheckSignal
    val error: LiveData<ServiceError> get() = errorSignal
    val proceedRequest: LiveData<Unit?> get() = proceedSignal
    val loginError: LiveData<ServiceError> get() = loginErrorSignal

    fun checkHealth() {
        progressState.value = 0
        val clientType = config.getValue("client.Type", "")
        // A missing or non-numeric version falls back to 0; for example "12a" gives 0.
        val clientVersion = config.getValue("client.Version", "0").toIntOrNull() ?: 0
        clientManager.Healthcheck(clientType, clientVersion, {
            // Only success advances progress. A failure leaves progress at 0 and reports the HTTP
            // code through error.
            progressState.value = 25
            healthcheckSignal.value = it
        }, { httpCode ->
            errorSignal.value = ServiceError(httpCode, "Unable to reach the server. Please check your connection.")
        })
    }

    fun proceed() {
        clientManager.Login({
            // The result is a string. Any value other than "Success" becomes the login error's
            // message, with code 0 because there is no HTTP code to report.
            if (it.result == "Success") {
                progressState.value = 50
                initUser()
            } else {
                loginErrorSignal.value = ServiceError(0, it.result)
            }
        }, { httpCode ->
            loginErrorSignal.value = ServiceError(httpCode, "Unexpected error occurred during sign in.")
        })
    }

    private fun initUser() {
        onlineManager.InitUser({
            progressState.value = 75
            // selectProfile runs only once analytics initialisation calls back, so the proceed
            // request waits on that callback.
            AnalyticsInitializer.initialize(config, AppContainer.get().analytics, onlineManager.rpSubscription) {
                selectProfile()
            }
        }, { httpCode ->
            loginErrorSignal.value = ServiceError(httpCode, "Unexpected error occurred during sign in.")
        })
    }

    private fun selectProfile() {
        val profileId = AppContainer.get().profileStore.selectedProfileId
        // With no stored profile the fragment routes by isProfileSelected, which is then false.
        if (profileId.isEmpty()) {
            progressState.value = 100
            // The signal carries no data; observers of proceedRequest act on the event alone.
            proceedSignal.value = null
            return
        }
        onlineManager.rpUser
            .SelectProfile(profileId)
            .WithSuccessHandler {
                // A stored profile that no longer exists leaves none selected; the fragment then
                // routes to profile select.
                progressState.value = 100
                proceedSignal.value = null
            }
            .WithFailureHandler { _, httpCode, _ ->
                loginErrorSignal.value = ServiceError(httpCode, "Unexpected error occurred during sign in.")
            }
            .Execute()
    }
}
