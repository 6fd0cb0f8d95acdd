/*
 * Checks a new password locally, sends it as an account update through the shared client manager
 * and reports the outcome as LiveData: a loading flag, successful responses and ServiceError
 * values. changePassword validates, sets loading, then the request's success or failure handler
 * publishes a result and clears loading. The fragment calls resetLoading each time its view is
 * created.
 */
package com.calsania.rooplay.view.accountpasswordchange

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calsania.lucy.client.account.dto.AccountUpdateRequest
import com.calsania.lucy.client.account.dto.AccountUpdateResponse
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.util.EmailValidator
import com.calsania.rooplay.error.ServiceError
import com.calsania.rooplayfree.R
import lib.arch.android.lifecycle.livedata.event.SingleLiveEvent

class AccountPasswordChangeViewModel : ViewModel() {
    private val stringResources = AppContainer.get().stringResources
    private val analyticsTracker = AppContainer.get().analytics
    private val clientManager = AppContainer.get().clientManager

    private val loadingState = MutableLiveData<Boolean>()
    private val updateResponse = SingleLiveEvent<AccountUpdateResponse>()
    private val errorEvents = SingleLiveEvent<ServiceError>()

    val updateResponseEvents: LiveData<AccountUpdateResponse>
        get() = updateResponse
    val loading: LiveData<Boolean>
        get() = loadingState
    val errorMessages: LiveData<ServiceError>
        get() = errorEvents

    fun changePassword(passwordNew: String, passwordRepeat: String) {
        // Drops a call while a request is running; a null value, before resetLoading has run,
        // counts as not loading.
        if (loadingState.value == true) {
            return
        }

        // Validity is checked first, so a password that is both invalid and unmatched yields only
        // the invalid message. Errors raised here carry code 0.
        if (!EmailValidator.isValidPassword(passwordNew)) {
            errorEvents.value = ServiceError(0, stringResources.getString(R.string.error_password_invalid))
            return
        }
        else if (passwordNew != passwordRepeat) {
            errorEvents.value = ServiceError(0, stringResources.getString(R.string.error_password_unmatched))
            return
        }

        loadingState.value = true

        val request = AccountUpdateRequest(password_new = passwordNew)

        clientManager.accountClient.Update(request)
            .WithSuccessHandler { response ->
                analyticsTracker.logEvent("account_password_change", mapOf("result" to response.result))

                // Only a result of exactly "SUCCESS" counts as done; any other string, such as
                // "FAILED", becomes the error description.
                if (response.result == "SUCCESS") {
                    updateResponse.value = response
                }
                else {
                    errorEvents.value = ServiceError(0, response.result)
                }

                // Cleared in both branches so the progress bar hides and a new submission passes
                // the guard.
                loadingState.value = false
            }
            .WithFailureHandler { _, code, description ->
                errorEvents.value =ServiceError(code, description)

                loadingState.value = false
            }
            .Execute()
    }

    fun resetLoading() {
        loadingState.value = false
    }
}
