/*
 * Holds the profile create wizard's state for the screen and its pages, which share one instance.
 * Pages push choices in through updateName and the select methods. Each select rebuilds the
 * matching model list so observers redraw the marked item. finishProfile sends everything to
 * RpUserClient.CreateProfile and turns the answer into createResult or error, both delivered once.
 * start must run before paging, since it sets the first page and the empty name.
 */
package com.calsania.rooplay.view.profilecreate

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.ui.AppSession
import com.calsania.lucy.client.rpuser.RpUserClient
import com.calsania.lucy.client.rpuser.dto.RpUserProfileCreateResponse
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.error.ServiceError
import com.calsania.rooplay.util.avatarImage
import com.calsania.rooplay.view.profilecreate.interest.InterestModel
import com.calsania.rooplay.view.profilecreate.items.age.AgeModel
import com.calsania.rooplay.view.profilecreate.items.avatar.AvatarModel
import com.calsania.rooplayfree.R
import lib.arch.android.lifecycle.livedata.event.SingleLiveEvent
import java.util.Locale

/**
 * Shared by the profile create screen and its four pages (name, age, avatar, interests): holds the
 * choices and the current page, and creates the profile from them. The age, avatar and interest
 * choices are the defs that InitUser loaded.
 */
class ProfileCreateViewModel : ViewModel() {
    private val userClient: RpUserClient = AppContainer.get().onlineManager.rpUser
    private val session: AppSession = AppContainer.get().appSession

    /**
     * Pages are 0 to 3; nextPage on the last page asks for 4, which setPage ignores, so the wizard
     * stays on the last page.
     */
    private val pageCount = 4

    /**
     * Stays null until the first start(), which is how start tells a first call from a later one.
     */
    private val currentPageState = MutableLiveData<Int>()
    private val nameState = MutableLiveData<String>()
    private val ageModelsState = MutableLiveData<List<AgeModel>>()
    private val avatarModelsState = MutableLiveData<List<AvatarModel>>()
    private val interestModelsState = MutableLiveData<List<InterestModel>>()
    private val loadingState = MutableLiveData<Boolean>()
    /**
     * A SingleLiveEvent, so a result or error is handled once and not again when the screen's view
     * is recreated and observes anew.
     */
    private val createResultState = SingleLiveEvent<RpUserProfileCreateResponse>()
    private val errorState = SingleLiveEvent<ServiceError>()

    private var ageId = ""
    private var avatarId = ""
    /**
     * A LinkedHashSet holds each interest once and keeps the order of choosing, which is the order
     * sent to the server.
     */
    private val interestIds = LinkedHashSet<String>()

    fun currentPage(): LiveData<Int> = currentPageState
    fun profileName(): LiveData<String> = nameState
    fun ageModels(): LiveData<List<AgeModel>> = ageModelsState
    fun avatarModels(): LiveData<List<AvatarModel>> = avatarModelsState
    fun interestModels(): LiveData<List<InterestModel>> = interestModelsState
    fun loading(): LiveData<Boolean> = loadingState
    fun createResult(): LiveData<RpUserProfileCreateResponse> = createResultState
    fun error(): LiveData<ServiceError> = errorState

    /**
     * Called each time the screen's view is made; the choices made so far are kept, and the first
     * call starts on the first page.
     */
    fun start() {
        if (currentPageState.value == null) {
            currentPageState.value = 0
            nameState.value = ""
        }
        loadingState.value = false
        // Only ages are rebuilt here; the avatar and interest lists wait until their pages call
        // loadAvatars and loadInterests.
        loadAges()
    }

    /**
     * Pages outside 0 to 3, and the page already shown, change nothing.
     */
    fun setPage(page: Int) {
        if (page in 0 until pageCount && currentPageState.value != page) {
            currentPageState.value = page
        }
    }

    /**
     * Before start has run, the null page counts as 0, so this asks for page 1.
     */
    fun nextPage() = setPage((currentPageState.value ?: 0) + 1)

    fun updateName(name: String) {
        // Writing only on a real change spares observers a repeat of the same name.
        if (nameState.value != name) {
            nameState.value = name
        }
    }

    fun selectAge(id: String) {
        // Choosing the same age again keeps it chosen; unlike interests, ages do not toggle.
        ageId = id
        loadAges()
    }

    fun loadAvatars() {
        // Rebuilt in full on each call, so the selected flag moves to the model whose id equals
        // avatarId.
        avatarModelsState.value = userClient.avatarDefs.map {
            AvatarModel(it.id, session.getResourceId(it.avatarImage()), it.id == avatarId)
        }
    }

    fun selectAvatar(id: String) {
        avatarId = id
        loadAvatars()
    }

    fun loadInterests() {
        interestModelsState.value = userClient.interestDefs.map {
            // The icon name comes from interestIconName: "Arts & Crafts" becomes
            // "icon_interest_arts_crafts", because each run of characters other than a to z and 0
            // to 9 becomes one underscore.
            InterestModel(it.id, R.drawable.bg_circle, session.getResourceId(interestIconName(it.name)), it.id in interestIds)
        }
    }

    /**
     * Interests are chosen any number at a time: a tap adds the interest or takes it away again.
     */
    fun selectInterest(id: String) {
        // remove returns false when the id was not chosen, so one call either drops or adds it,
        // and two taps restore the set.
        if (!interestIds.remove(id)) {
            interestIds.add(id)
        }
        loadInterests()
    }

    /**
     * Creates the profile from the choices; the server's refusal (any result but "Success") or a
     * failed request comes back as an error.
     */
    fun finishProfile() {
        // A second call while a request is in flight is ignored, so the profile is not created
        // twice.
        if (loadingState.value == true) {
            return
        }

        loadingState.value = true
        // The choices go as they stand, unchecked here; an unknown age id, for instance, comes
        // back as the result "Failure_Invalid_Age" and ends in errorState.
        userClient.CreateProfile(nameState.value ?: "", ageId, avatarId, interestIds.toList())
            .WithSuccessHandler {
                if (it.result == "Success") {
                    // The new profile is the selected one, on the server and at the next sign-in.
                    AppContainer.get().profileStore.selectedProfileId = it.profile!!.id
                    createResultState.value = it
                } else {
                    errorState.value = ServiceError(0, it.result)
                }
                // loading is cleared on both paths, which lets finishProfile run again after an
                // error.
                loadingState.value = false
            }
            .WithFailureHandler { _, code, description ->
                errorState.value = ServiceError(code, description)
                loadingState.value = false
            }
            .Execute()
    }

    private fun loadAges() {
        ageModelsState.value = userClient.ageDefs.map { AgeModel(it.id, it.id == ageId) }
    }

    /**
     * "Animals" gives "icon_interest_animals".
     */
    private fun interestIconName(name: String): String =
        "icon_interest_" + name.lowercase(Locale.ROOT).replace(Regex("[^a-z0-9]+"), "_").trim('_')
}
