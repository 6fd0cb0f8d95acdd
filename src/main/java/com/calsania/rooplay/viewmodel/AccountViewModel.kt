/*
 * Copies the logged-in user's email, the profile display list and the selected profile from the
 * shared clients into LiveData each time refresh is called. The getters expose the user and the
 * profile read-only.
 */
package com.calsania.rooplay.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calsania.lucy.client.rpuser.dto.RpUserProfileDisplayDto
import com.calsania.lucy.client.rpuser.dto.RpUserProfileDto
import com.calsania.rooplay.core.AppContainer

class AccountViewModel : ViewModel() {

    private val clientManager = AppContainer.get().clientManager
    private val rpUserClient = AppContainer.get().onlineManager.rpUser

    private val userLiveData = MutableLiveData<UserModel>()
    private val profileLiveData = MutableLiveData<RpUserProfileDto>()
    private val profileDisplaysLiveData = MutableLiveData<List<RpUserProfileDisplayDto>>()
    private val loadingLiveData = MutableLiveData<Boolean>()

    /**
     * Sets LiveData values directly, so it must run on the main thread.
     */
    fun refresh() {

        // When logged out, the user value is left as it was, not cleared.
        if (clientManager.IsLoggedIn()) {
            userLiveData.value = UserModel(
                email = clientManager.loginUserEmail
            )
        }

        profileDisplaysLiveData.value = rpUserClient.profileDisplays

        // With no profile selected, the previous profile value stays and no new emission happens.
        if (rpUserClient.isProfileSelected) {
            profileLiveData.value = rpUserClient.profile
        }

    }


    fun getProfile(): LiveData<RpUserProfileDto> {
        return profileLiveData
    }

    fun getUser(): LiveData<UserModel> {
        return userLiveData
    }
}
