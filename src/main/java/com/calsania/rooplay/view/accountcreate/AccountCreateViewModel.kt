/*
 * Runs account sign-up and reports the outcome to the UI through LiveData. signUpWithEmail
 * validates and normalizes the address, then hands off to signUpWithExternalIdentity, which logs
 * in through the client manager. After a good login it resets LoginState, may join the mailing
 * list, and calls initUser. Control then passes through reportAccountDetails to selectProfile,
 * which ends by posting a success event or an error. The loading flag turns true when a sign-up
 * starts, each terminal path shown here clears it, and while it is true both sign-up entry points
 * ignore new calls.
 */
package com.calsania.rooplay.view.accountcreate

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.error.ServiceError
import com.calsania.rooplay.util.AnalyticsInitializer
import com.calsania.rooplay.util.EmailValidator
import com.calsania.rooplay.util.LoginState
import com.calsania.rooplayfree.R
import lib.arch.android.lifecycle.livedata.event.SingleLiveEvent

class AccountCreateViewModel : ViewModel() {
    private val config = AppContainer.get().config
    private val stringResources = AppContainer.get().stringResources

    private val analytics = AppContainer.get().analytics

    private val clientManager = AppContainer.get().clientManager
    private val onlineManager = AppContainer.get().onlineManager
    private val rpUserClient = AppContainer.get().onlineManager.rpUser
    private val rpSubscriptionClient = AppContainer.get().onlineManager.rpSubscription

    /**
     * True from the moment signUpWithExternalIdentity starts until a success event or an error is
     * posted.
     */
    private val loading = MutableLiveData<Boolean>()
    /**
     * The payload is always null; observers care only that the event fired.
     */
    private val successEvents = SingleLiveEvent<Unit?>()
    private val errors = SingleLiveEvent<ServiceError>()
    /**
     * Read after a successful login in signUpWithExternalIdentity; an empty value skips the
     * mailing-list call.
     */
    private var mailingListEmail = ""

    /**
     * Sets analytics user properties and then selects a profile. Both run in the callback passed
     * to AnalyticsInitializer.initialize.
     */
    private fun reportAccountDetails() {
        AnalyticsInitializer.initialize(config, analytics, rpSubscriptionClient) {
            // The subscription state is written as the string "true" or "false".
            analytics.setUserProperty("is_subscribed", if(rpSubscriptionClient.isSubscribed) "true" else "false")

            // An empty login email is reported as "N" instead of an empty string.
            analytics.setUserProperty("email", if(clientManager.loginUserEmail.isNotEmpty()) {
                clientManager.loginUserEmail
            }
            else "N"
            )

            selectProfile()
        }
    }

    private fun selectProfile() {
        val profileId = AppContainer.get().profileStore.selectedProfileId
        // With no stored profile the sign-up still counts as a success, posted without a server
        // call.
        if (profileId.isEmpty()) {
            successEvents.value = null
            loading.value = false
            return
        }
        rpUserClient.SelectProfile(profileId)
            .WithSuccessHandler {
                // Only the exact result "Success" counts; any other result text becomes the error
                // message with code 0.
                if (it.result == "Success") {
                    successEvents.value = null
                } else {
                    errors.value = ServiceError(0, it.result)
                }
                loading.value = false
            }
            .WithFailureHandler { _, error, _ ->
                errors.value = ServiceError(error, "unknown error occurred")
                loading.value = false
            }
            .Execute()
    }

    private fun initUser() {
        onlineManager.InitUser({
            reportAccountDetails()
        }, { error ->
            errors.value = ServiceError(error,
                "Unexpected error occurred during sign up.")
            loading.value = false
        }
        )
    }

    fun signUpWithEmail(email: String, password: String, newsletter: Boolean) {
        // Ignores taps while a sign-up is running; the flag itself is raised in
        // signUpWithExternalIdentity.
        if (loading.value == true) return

        val emailAddress = email.trim().lowercase()
        if (!EmailValidator.isValidEmail(emailAddress)) {
            // Validation errors use code 0 and a localized message, and they leave loading
            // untouched.
            errors.value = ServiceError(0, stringResources.getString(R.string.error_email_invalid))
            return
        }
        if (!EmailValidator.isValidPassword(password)) {
            errors.value = ServiceError(0, stringResources.getString(R.string.error_password_invalid))
            return
        }

        // Email sign-up goes through the external identity path with provider "Email". Validation
        // happens only on this route. A newsletter opt-in joins the mailing list once signed up.
        mailingListEmail = if (newsletter) emailAddress else ""
        signUpWithExternalIdentity("Email", emailAddress, password)
    }

    fun getLoading(): LiveData<Boolean> = loading
    fun clearLoading() { loading.value = false }
    fun getErrors(): LiveData<ServiceError> = errors
    fun getSuccessEvents(): LiveData<Unit?> = successEvents

    fun signUpWithExternalIdentity(provider: String, id: String, token: String) {
        if (loading.value == true) return
        // Set before the async login, so a repeat call returns at the guard above.
        loading.value = true

        analytics.logEvent("funnel_ftue_createaccount", emptyMap())

        clientManager.LoginExternalIdentity(provider, id, token, true,
            { response ->
                if (response.result == "Success") {
                    LoginState.reset()
                    LoginState.setIdentityType(provider)
                    // This request is fired without handlers, and initUser goes ahead without
                    // waiting for its result.
                    if (mailingListEmail.isNotEmpty()) rpUserClient.SubscribeMailingList("", mailingListEmail).Execute()
                    initUser()
                }
                else {
                    // On a server rejection the result text becomes the message, with code 0.
                    errors.value = ServiceError(0, response.result)
                    loading.value = false
                }
            },
            { code ->
                errors.value = ServiceError(code, "Unexpected error occurred during sign up.")
                loading.value = false
            }
        )
    }
}
