/*
 * Loads the user's profile list from the user client and performs profile selection, exposing the
 * results as LiveData for the select screen. loadProfiles maps each named profile display to a
 * ProfileItem with a formatted name and an avatar resource. selectProfile validates the id, marks
 * loading and calls the server. On a "Success" result it stores the id in the profile store before
 * publishing the response. Other results and request failures become ServiceErrors.
 */
package com.calsania.rooplay.view.profileselect

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calsania.lucy.client.rpuser.RpUserClient
import com.calsania.lucy.client.rpuser.dto.RpUserProfileDisplayDto
import com.calsania.lucy.client.rpuser.dto.RpUserProfileSelectResponse
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.util.ProfileNameFormatter
import com.calsania.rooplay.util.avatarImage
import com.calsania.rooplay.error.ServiceError
import com.calsania.rooplay.view.profileselect.adapter.ProfileItem
import lib.arch.android.lifecycle.livedata.event.SingleLiveEvent
import app.core.ui.AppSession

class ProfileSelectViewModel : ViewModel() {
    private val appSession: AppSession = AppContainer.get().appSession
    private val userClient: RpUserClient = AppContainer.get().onlineManager.rpUser

    private val loadingState: MutableLiveData<Boolean> = MutableLiveData()
    private val profilesState: MutableLiveData<List<ProfileItem>> = MutableLiveData()
    private val errorState: SingleLiveEvent<ServiceError> = SingleLiveEvent()
    private val selectResponseState: SingleLiveEvent<RpUserProfileSelectResponse> = SingleLiveEvent()

    val selectResponse: LiveData<RpUserProfileSelectResponse>
        get() = selectResponseState

    val loading: LiveData<Boolean>
        get() = loadingState

    val errors: LiveData<ServiceError>
        get() = errorState

    val profiles: LiveData<List<ProfileItem>>
        get() = profilesState

    /**
     * The list shown holds only the filtered profiles, but selectProfile looks ids up in the full,
     * unfiltered profileDisplays.
     */
    fun loadProfiles() {
        loadingState.value = false

        // get profiles and filter away profiles with empty name
        profilesState.value =
            userClient.profileDisplays
                .asSequence()
                .filter { it.name.length > 0 }
                .map { toProfileItem(it) }
                .toList()
    }

    fun selectProfile(id: String) {
        // A tap while a selection is in flight is ignored. A loading value of null or false lets
        // it through.
        if (loadingState.value == true) {
            return
        }

        val found = userClient.profileDisplays.find { it.id == id }

        // An id that is not among the current profile displays reports an error with status 0 and
        // sends no request.
        if (found == null) {
            errorState.value = ServiceError(0, "Profile does not exist.")
            return
        }

        loadingState.value = true
        userClient.SelectProfile(id).WithSuccessHandler {
            // Only the exact result string "Success" counts as success. Any other result text
            // becomes the error description.
            if (it.result == "Success") {
                AppContainer.get().profileStore.selectedProfileId = id
                selectResponseState.value = it
            }
            else {
                errorState.value = ServiceError(0, it.result)
            }

            // Loading is cleared on success here and on failure below, so the guard above accepts
            // the next tap.
            loadingState.value = false
        }.WithFailureHandler { _, statusCode, _ ->
            errorState.value = ServiceError(statusCode, "unknown error occurred")
            loadingState.value = false
        }.Execute()
    }

    private fun toProfileItem(dto: RpUserProfileDisplayDto): ProfileItem {
        // fall back to the default avatar when the profile's avatar is unknown
        val avatar = userClient.GetAvatarById(dto.avatar) ?: userClient.avatarDefault

        return ProfileItem(
            dto.id,
            ProfileNameFormatter.format(dto),
            appSession.getResourceId(avatar.avatarImage())
        )
    }
}
