/*
 * Normalizes and checks an email address, then asks the account client for a password reset,
 * exposing loading, a reset response and ServiceError values as LiveData. requestReset sets
 * loading before the call, and both handlers clear it.
 */
package com.calsania.rooplay.view.accountpasswordreset

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calsania.lucy.client.account.dto.AccountPasswordResetResponse
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.util.EmailValidator
import com.calsania.rooplay.error.ServiceError
import com.calsania.rooplayfree.R
import lib.arch.android.lifecycle.livedata.event.SingleLiveEvent
import java.util.Locale

class AccountPasswordResetViewModel : ViewModel() {
    private val stringResources = AppContainer.get().stringResources
    private val clientManager = AppContainer.get().clientManager

    private val loadingState = MutableLiveData<Boolean>()
    private val resetResponse = SingleLiveEvent<AccountPasswordResetResponse>()
    private val errorEvents = SingleLiveEvent<ServiceError>()

    val errors: LiveData<ServiceError>
        get() = errorEvents
    val resetEvents: LiveData<AccountPasswordResetResponse>
        get() = resetResponse
    val loading: LiveData<Boolean>
        get() = loadingState

    fun requestReset(email: String) {
        // A call made while a request runs is dropped; a null value counts as idle.
        if (loadingState.value == true) {
            return
        }

        val emailAddress = email.trim().lowercase(Locale.ROOT)
        if (!EmailValidator.isValidEmail(emailAddress)) {
            // Local errors carry code 0 and the request is never sent.
            errorEvents.value = ServiceError(0, stringResources.getString(R.string.error_email_invalid))
            return
        }

        loadingState.value = true

        // Only a result of exactly "Success" raises the reset event; any other string is sent as
        // an error description.
        clientManager.accountClient.PasswordReset(emailAddress)
            .WithSuccessHandler { response ->
                if (response.result == "Success") {
                    resetResponse.value = response
                }
                else {
                    errorEvents.value = ServiceError(0, response.result)
                }

                loadingState.value = false
            }
            .WithFailureHandler { _, code, description ->
                errorEvents.value = ServiceError(code, description)

                // Cleared on failure too, so the form can be submitted again.
                loadingState.value = false
            }
            .Execute()
    }

    fun resetLoading() {
        loadingState.value = false
    }
}
