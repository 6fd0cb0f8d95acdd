/*
 * Validates a requested email change and sends it to the account service, reporting the outcome
 * through three LiveData streams. requestEmailChange normalises the input and rejects invalid or
 * unchanged addresses locally. It then sets loading, issues the update, and clears loading in
 * either the success or the failure handler. The loading value also serves as a guard against
 * duplicate submissions while a request is in flight.
 */
package com.calsania.rooplay.view.accountemailchange

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calsania.lucy.client.IClientManager
import com.calsania.lucy.client.account.dto.AccountUpdateRequest
import com.calsania.lucy.client.account.dto.AccountUpdateResponse
import com.calsania.lucy.request.ApplicationCode
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.util.EmailValidator
import com.calsania.rooplay.error.ServiceError
import com.calsania.rooplayfree.R
import lib.arch.android.lifecycle.livedata.event.SingleLiveEvent
import app.events.AnalyticsEvents
import app.preferences.PreferenceStore
import app.resources.StringResources

class EmailChangeViewModel : ViewModel() {

    private val preferences: PreferenceStore = AppContainer.get().preferences
    private val resources: StringResources = AppContainer.get().stringResources
    private val analytics: AnalyticsEvents = AppContainer.get().analytics
    private val clientManager: IClientManager = AppContainer.get().clientManager

    private val loading = MutableLiveData<Boolean>()
    private val updateResponse = SingleLiveEvent<AccountUpdateResponse>()
    private val errorEvents = SingleLiveEvent<ServiceError>()

    val errorLiveData: LiveData<ServiceError>
        get() = errorEvents

    val updateLiveData: LiveData<AccountUpdateResponse>
        get() = updateResponse

    val loadingLiveData: LiveData<Boolean>
        get() = loading

    fun requestEmailChange(emailNew: String) {
        // Ignores repeat taps while a request is outstanding; before the first assignment the
        // value is null, which does not block.
        if (loading.value == true) {
            return
        }

        val emailNewValid = emailNew.trim().lowercase()

        if (!EmailValidator.isValidEmail(emailNewValid)) {
            // Code 0 marks an error raised before any request; loading is never set on this path.
            errorEvents.value =
                ServiceError(
                    0,
                    resources.getString(R.string.error_email_invalid)
                )
            return
        }

        // Compares the normalised address with the current login email so a no-op update is not
        // sent.
        if (emailNewValid == clientManager.loginUserEmail) {
            errorEvents.value =
                ServiceError(
                    0,
                    resources.getString(R.string.error_email_unchanged)
                )
            return
        }

        // Set before the call so the guard above blocks resubmission and the fragment shows
        // progress.
        loading.value = true

        val request = AccountUpdateRequest(email = emailNewValid)
        clientManager
            .accountClient
            .Update(request)
            .WithSuccessHandler {
                // Logs every success-handler response with its result string, whether or not it is
                // SUCCESS.
                analytics.logEvent("account_email_change", mapOf("result" to it.result))
                // A success callback can still carry a non-SUCCESS result; that result string
                // becomes the error description shown to the user.
                if (it.result == "SUCCESS") {
                    preferences.putString("account.Email", clientManager.loginUserEmail)
                    updateResponse.value = it
                } else {
                    errorEvents.value =
                        ServiceError(
                            0,
                            it.result
                        )
                }
                // Cleared on both branches; without it the guard at the top would reject every
                // later submit.
                loading.value = false
            }
            .WithFailureHandler { _, responseCode: Int, _ ->
                val errorMsg = when (responseCode) {
                    // Only the email-taken code gets a specific message; any other code falls back
                    // to the generic unknown error, and the raw code is kept in the ServiceError.
                    ApplicationCode.AccountsEmailTaken -> "Email in use."
                    else -> resources.getString(R.string.error_unknown)
                }
                errorEvents.value =
                    ServiceError(
                        responseCode,
                        errorMsg
                    )
                // Mirrors the success path so loading returns to false after a failure too.
                loading.value = false
            }
            .Execute()
    }

    fun stopLoading() {
        // Called by the fragment on each view creation to reset the loading state.
        loading.value = false
    }
}
