/*
 * Validates sign-in input and runs a chain of asynchronous calls, exposing the outcome as
 * LiveData. submitLogin normalises and checks the email and password, then loginWithEmail logs in,
 * initUser sets up the user, trackSignIn records analytics user properties, and selectProfile
 * reselects any stored profile. Each step starts the next only on success. The failure paths shown
 * publish a ServiceError and clear loadingState, and the successful ends emit navigateSignal
 * before clearing it. loadingState stays true across the chain and rejects new submissions
 * meanwhile.
 */
package com.calsania.rooplay.view.accountlogin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calsania.lucy.client.IClientManager
import com.calsania.lucy.client.RooplayOnlineManager
import com.calsania.lucy.client.rpsubscription.RpSubscriptionClient
import com.calsania.lucy.client.rpuser.RpUserClient
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.error.ServiceError
import com.calsania.rooplay.util.AnalyticsInitializer
import com.calsania.rooplay.util.EmailValidator
import com.calsania.rooplay.util.LoginState
import com.calsania.rooplayfree.R
import lib.arch.android.lifecycle.livedata.event.SingleLiveEvent
import app.events.AnalyticsEvents
import app.config.ConfigProvider
import app.resources.StringResources

class AccountLoginViewModel : ViewModel() {
    private val config: ConfigProvider = AppContainer.get().config
    private val stringResources: StringResources = AppContainer.get().stringResources
    private val analytics: AnalyticsEvents = AppContainer.get().analytics
    private val clientManager: IClientManager = AppContainer.get().clientManager
    private val onlineManager: RooplayOnlineManager = AppContainer.get().onlineManager
    private val rpUserClient: RpUserClient = AppContainer.get().onlineManager.rpUser
    private val rpSubscriptionClient: RpSubscriptionClient = AppContainer.get().onlineManager.rpSubscription

    /**
     * Starts as null, which the == true checks treat the same as not loading.
     */
    private val loadingState = MutableLiveData<Boolean>()
    private val navigateSignal = SingleLiveEvent<Unit?>()
    private val errorSignal = SingleLiveEvent<ServiceError>()

    val errorEvents: LiveData<ServiceError> get() = errorSignal
    val navigateEvents: LiveData<Unit?> get() = navigateSignal
    val loadingEvents: LiveData<Boolean> get() = loadingState

    fun resetLoading() {
        loadingState.value = false
    }

    fun submitLogin(email: String, password: String) {
        // Rejects a second submission while one is running; loginWithEmail repeats the same check.
        if (loadingState.value == true) {
            return
        }

        val loginEmail = email.trim().lowercase()
        if (!EmailValidator.isValidEmail(loginEmail)) {
            // Validation errors carry code 0 rather than an HTTP status.
            errorSignal.value = ServiceError(0, stringResources.getString(R.string.error_email_invalid))
            return
        }

        // Only an empty password is rejected; a whitespace-only password passes and is never
        // trimmed.
        if (password.isEmpty()) {
            errorSignal.value = ServiceError(0, stringResources.getString(R.string.error_password_invalid))
            return
        }

        loginWithEmail("Email", loginEmail, password)
    }

    private fun trackSignIn() {
        AnalyticsInitializer.initialize(config, analytics, rpSubscriptionClient) {
            // The subscription flag is stored as the string "true" or "false", and an empty login
            // email is recorded as "N".
            analytics.setUserProperty("is_subscribed", if (rpSubscriptionClient.isSubscribed) "true" else "false")
            analytics.setUserProperty("email", if (clientManager.loginUserEmail.isNotEmpty()) clientManager.loginUserEmail else "N")

            selectProfile()
        }
    }

    private fun selectProfile() {
        // An empty stored profile id means there is nothing to reselect, so navigation is
        // signalled at once.
        val profileId = AppContainer.get().profileStore.selectedProfileId
        if (profileId.isEmpty()) {
            navigateSignal.value = null
            loadingState.value = false
        } else {
            rpUserClient
                .SelectProfile(profileId)
                .WithSuccessHandler {
                    // Any result other than "Success" is shown to the user as the error text
                    // itself.
                    if (it.result == "Success") {
                        navigateSignal.value = null
                    } else {
                        errorSignal.value = ServiceError(0, it.result)
                    }

                    // Loading is cleared after either outcome, which unlocks the form and the
                    // fragment's links.
                    loadingState.value = false
                }
                .WithFailureHandler { _, httpCode, _ ->
                    errorSignal.value = ServiceError(httpCode, "unknown error occurred")

                    loadingState.value = false
                }
                .Execute()
        }
    }

    private fun initUser() {
        onlineManager.InitUser({
            trackSignIn()
        }, { httpCode ->
            errorSignal.value = ServiceError(httpCode, "Unexpected error occurred during sign in.")
            loadingState.value = false
        })
    }

    private fun loginWithEmail(identityType: String, email: String, password: String) {
        if (loadingState.value == true) {
            return
        }

        // Set before the request, so any further tap is rejected until a handler clears it.
        loadingState.value = true
        clientManager.LoginExternalIdentity(identityType, email, password, false, {
            // On success, LoginState is reset and then given the identity type before initUser
            // continues the chain.
            if (it.result == "Success") {
                LoginState.reset()
                LoginState.setIdentityType(identityType)

                initUser()
            } else {
                errorSignal.value = ServiceError(0, it.result)
                loadingState.value = false
            }
        }, { httpCode ->
            errorSignal.value = ServiceError(httpCode, "Unexpected error occurred during sign in.")
            loadingState.value = false
        })
    }
}
