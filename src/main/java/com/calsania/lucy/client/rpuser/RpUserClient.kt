/*
 * Keeps a client-side cache of the user's profiles, definition lists and the selected profile's
 * progress, and builds service requests whose success handlers keep that cache up to date. Init
 * loads the profile display list and the age, avatar and interest definitions, and drops any
 * selected profile. SelectProfile, CreateProfile and UpdateProfile install a profile through
 * SetProfile, which rebuilds the per-profile progress, recent-app and favourite-app state from it.
 * PlayStart, PlayEnd, RedeemBonusStar, UpdateChallenge and UpdateFavouriteApp read the selected
 * profile's id while the request is built, so a profile must be selected before they are called.
 * Most handlers change state only when the response result is "Success"; the Init and PlayEnd
 * handlers have no result check.
 */
package com.calsania.lucy.client.rpuser

import com.calsania.lucy.client.rpapp.dto.RpAppStatDto
import com.calsania.lucy.client.rpuser.dto.RpUserAgeDefDto
import com.calsania.lucy.client.rpuser.dto.RpUserAppRequest
import com.calsania.lucy.client.rpuser.dto.RpUserAppResponse
import com.calsania.lucy.client.rpuser.dto.RpUserAvatarDefDto
import com.calsania.lucy.client.rpuser.dto.RpUserBonusStarRedeemRequest
import com.calsania.lucy.client.rpuser.dto.RpUserBonusStarRedeemResponse
import com.calsania.lucy.client.rpuser.dto.RpUserInitRequest
import com.calsania.lucy.client.rpuser.dto.RpUserInitResponse
import com.calsania.lucy.client.rpuser.dto.RpUserInterestDefDto
import com.calsania.lucy.client.rpuser.dto.RpUserMailingRequest
import com.calsania.lucy.client.rpuser.dto.RpUserMailingResponse
import com.calsania.lucy.client.rpuser.dto.RpUserPlayAppEndRequest
import com.calsania.lucy.client.rpuser.dto.RpUserPlayAppEndResponse
import com.calsania.lucy.client.rpuser.dto.RpUserPlayAppStartRequest
import com.calsania.lucy.client.rpuser.dto.RpUserPlayAppStartResponse
import com.calsania.lucy.client.rpuser.dto.RpUserProfileBonusStarDto
import com.calsania.lucy.client.rpuser.dto.RpUserProfileCreateRequest
import com.calsania.lucy.client.rpuser.dto.RpUserProfileCreateResponse
import com.calsania.lucy.client.rpuser.dto.RpUserProfileDisplayDto
import com.calsania.lucy.client.rpuser.dto.RpUserProfileDto
import com.calsania.lucy.client.rpuser.dto.RpUserProfileProgressAppCategoryDto
import com.calsania.lucy.client.rpuser.dto.RpUserProfileProgressAppDto
import com.calsania.lucy.client.rpuser.dto.RpUserProfileSelectRequest
import com.calsania.lucy.client.rpuser.dto.RpUserProfileSelectResponse
import com.calsania.lucy.client.rpuser.dto.RpUserProfileUpdateChallengeRequest
import com.calsania.lucy.client.rpuser.dto.RpUserProfileUpdateChallengeResponse
import com.calsania.lucy.client.rpuser.dto.RpUserProfileUpdateRequest
import com.calsania.lucy.client.rpuser.dto.RpUserSupportRequest
import com.calsania.lucy.client.rpuser.dto.RpUserSupportResponse
import com.calsania.lucy.client.rpuser.dto.RpUserUpdateFavouriteAppRequest
import com.calsania.lucy.client.rpuser.dto.RpUserUpdateFavouriteAppResponse
import com.calsania.lucy.servicerequest.IServiceRequest
import com.calsania.lucy.servicerequest.ServiceRequestFactory

import java.util.ArrayList
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.LinkedHashSet

/**
 * Each public request method asks the factory for a request typed to its response class and sets
 * the request DTO as the body. State changes happen only in handlers registered with
 * WithSuccessHandler.
 */
class RpUserClient(private val _requestFactory: ServiceRequestFactory)
{
    /**
     * Null until a select, create or update request succeeds, and set back to null by the Init
     * handler.
     */
    private var _profile: RpUserProfileDto? = null
    /**
     * Throws if no profile is selected, so check isProfileSelected first.
     */
    public val profile: RpUserProfileDto get() = _profile!!
    public val isProfileSelected: Boolean get() = _profile != null

    /**
     * Not added to avatarDefs or the id map, so GetAvatarById does not return it unless the server
     * sends an avatar with id "-1".
     */
    public val avatarDefault = RpUserAvatarDefDto(id = "-1", path = "icon_avatar_guest")

    /**
     * Each definition set is held twice: the list keeps the server's order and the map gives
     * lookup by id. The matching Set*Defs method clears and refills both together so they stay in
     * step.
     */
    private val _ageDefs = ArrayList<RpUserAgeDefDto>()
    private val _ageDefsById = LinkedHashMap<String, RpUserAgeDefDto>()
    private val _avatarDefs = ArrayList<RpUserAvatarDefDto>()
    private val _avatarDefsById = LinkedHashMap<String, RpUserAvatarDefDto>()
    private val _interestDefs = ArrayList<RpUserInterestDefDto>()
    private val _interestDefsById = LinkedHashMap<String, RpUserInterestDefDto>()
    private val _profileDisplays = ArrayList<RpUserProfileDisplayDto>()
    private val _profileDisplaysById = LinkedHashMap<String, RpUserProfileDisplayDto>()
    /**
     * Per-profile state: SetProfile rebuilds it from the new profile and the Init handler empties
     * it.
     */
    private val _recentAppIds = ArrayList<String>()
    /**
     * A set, so a repeated id is stored once, and iteration order is the order ids were first
     * added.
     */
    private val _favouriteAppIds = LinkedHashSet<String>()
    private val _appProgressById = LinkedHashMap<String, RpUserProfileProgressAppDto>()
    private val _categoryProgressById = LinkedHashMap<String, RpUserProfileProgressAppCategoryDto>()

    private fun SetAppProgress(progress: RpUserProfileProgressAppDto)
    {
        // Replaces any earlier entry for the same appId, so a later update overwrites progress and
        // never merges with it.
        _appProgressById[progress.appId] = progress
    }

    /**
     * With a repeated id the list holds both entries but the map keeps the last one; for [a1, a1']
     * with the same id, ageDefs has two items and GetAgeById returns a1'.
     */
    private fun SetAgeDefs(ageDefs: List<RpUserAgeDefDto>)
    {
        _ageDefs.clear()
        _ageDefsById.clear()

        ageDefs.forEach { ageDef ->
            _ageDefs.add(ageDef)
            _ageDefsById[ageDef.id] = ageDef
        }
    }

    private fun SetAvatarDefs(avatarDefs: List<RpUserAvatarDefDto>)
    {
        _avatarDefs.clear()
        _avatarDefsById.clear()

        avatarDefs.forEach { avatarDef ->
            _avatarDefs.add(avatarDef)
            _avatarDefsById[avatarDef.id] = avatarDef
        }
    }

    private fun SetCategoryProgress(progress: RpUserProfileProgressAppCategoryDto)
    {
        _categoryProgressById[progress.categoryId] = progress
    }

    private fun SetInterestDefs(interestDefs: List<RpUserInterestDefDto>)
    {
        _interestDefs.clear()
        _interestDefsById.clear()

        interestDefs.forEach { interestDef ->
            _interestDefs.add(interestDef)
            _interestDefsById[interestDef.id] = interestDef
        }
    }

    private fun SetProfile(profile: RpUserProfileDto)
    {
        // _profile must be assigned first, because SetVerifiedBonusStars reads _profile and would
        // throw while it is still null.
        _profile = profile
        SetVerifiedBonusStars(profile.bonusStars)
        // Clearing before refilling drops progress left over from a previously selected profile; a
        // null list in the profile leaves the matching state empty.
        _appProgressById.clear()
        _categoryProgressById.clear()
        _recentAppIds.clear()
        _favouriteAppIds.clear()

        profile.appProgress?.forEach { appProgress ->
            SetAppProgress(appProgress)
        }

        profile.categoryProgress?.forEach { categoryProgress ->
            SetCategoryProgress(categoryProgress)
        }

        _recentAppIds.addAll(profile.recentAppIds ?: listOf())
        _favouriteAppIds.addAll(profile.favouriteAppIds ?: listOf())
    }

    private fun SetProfileDisplays(profileDisplays: List<RpUserProfileDisplayDto>)
    {
        _profileDisplays.clear()
        _profileDisplaysById.clear()

        profileDisplays.forEach { profileDisplay ->
            _profileDisplays.add(profileDisplay)
            _profileDisplaysById[profileDisplay.id] = profileDisplay
        }
    }

    /**
     * Replaces profile.bonusStars with a new list holding only stars whose quantity is above zero.
     * For quantities [2, 0, -1] only the first star is kept. It requires a selected profile.
     */
    private fun SetVerifiedBonusStars(rawBonusStars: List<RpUserProfileBonusStarDto>)
    {
        val profile = _profile!!
        val verifiedBonusStars = ArrayList<RpUserProfileBonusStarDto>()

        rawBonusStars.forEach { bonusStar ->
            if (bonusStar.quantity > 0)
                verifiedBonusStars.add(bonusStar)
        }

        profile.bonusStars = verifiedBonusStars
    }

    /**
     * These getters return the backing ArrayLists typed as read-only List, so callers see later
     * changes made by the handlers.
     */
    public val ageDefs: List<RpUserAgeDefDto> get() = _ageDefs
    public val avatarDefs: List<RpUserAvatarDefDto> get() = _avatarDefs
    public val interestDefs: List<RpUserInterestDefDto> get() = _interestDefs

    public val profileDisplays: List<RpUserProfileDisplayDto> get() = _profileDisplays
    public val recentAppIds: List<String> get() = _recentAppIds

    public fun GetAgeById(id: String): RpUserAgeDefDto? = _ageDefsById[id]
    /**
     * Never returns null: an unknown appId gets a stored entry with starTotal 0. Calls made before
     * progress arrives therefore grow the map, and the next SetProfile or PlayEnd for that app
     * replaces the entry.
     */
    public fun GetAppProgressById(appId: String): RpUserProfileProgressAppDto
    {
        var appProgress = _appProgressById[appId]

        if (appProgress == null)
        {
            appProgress = RpUserProfileProgressAppDto(appId= appId, starTotal = 0)
            _appProgressById[appId] = appProgress
        }

        return appProgress
    }
    public fun GetAvatarById(id: String): RpUserAvatarDefDto? = _avatarDefsById[id]
    /**
     * Like GetAppProgressById, an unknown category gets a stored default entry: 10 xp to the next
     * level, with every other value at zero.
     */
    public fun GetCategoryProgressById(categoryId: String): RpUserProfileProgressAppCategoryDto
    {
        var categoryProgress = _categoryProgressById[categoryId]

        if (categoryProgress == null)
        {
            categoryProgress = RpUserProfileProgressAppCategoryDto(categoryId= categoryId, xpRemainder = 0, xpTotal = 0, xpToNextLevel = 10, level = 0)
            _categoryProgressById[categoryId] = categoryProgress
        }

        return categoryProgress
    }
    public fun GetInterestById(id: String): RpUserInterestDefDto? = _interestDefsById[id]
    public fun IsFavouriteApp(id: String): Boolean
    {
        return _favouriteAppIds.contains(id)
    }
    /**
     * Sends one stat entry for the app and duration, with no handler, so _recentAppIds is not
     * changed here.
     */
    public fun AddRecentAppId(distribution: String, appId: String, duration: Int): IServiceRequest<RpUserAppResponse>
    {
        val requestDto = RpUserAppRequest(distribution = distribution, recentAppList = listOf(
            RpAppStatDto(appId= appId, duration= duration)
        ))
        return _requestFactory.Create<RpUserAppResponse>(RpUserAppResponse::class)
            .WithBody(requestDto)
    }


    public fun CreateProfile(name: String, ageId: String, avatarId: String, interestIds: List<String>): IServiceRequest<RpUserProfileCreateResponse>
    {
        // ZONE_OFFSET is in milliseconds and excludes daylight saving, so the value sent is the
        // raw offset in minutes; UTC+5:30 gives 19800000 / 60000 = 330.
        val requestDto = RpUserProfileCreateRequest(name= name, ageId= ageId, avatarId= avatarId, interestIds= interestIds, timezone = Calendar.getInstance().get(Calendar.ZONE_OFFSET) / 60000)
        return _requestFactory.Create<RpUserProfileCreateResponse>(RpUserProfileCreateResponse::class)
            .WithBody(requestDto)
            .WithSuccessHandler { response ->
                if (response.result == "Success")
                {
                    // On "Success" the profile is expected to be present; the !! throws inside the
                    // handler if it is null.
                    val newProfile = response.profile!!
                    SetProfile(newProfile)

                    // Appends a display entry built from the same fields ToDisplay uses, so
                    // profileDisplays shows the new profile without another Init. There is no
                    // check for an existing entry with that id.
                    val newProfileDisplay = RpUserProfileDisplayDto(id= newProfile.id, name= newProfile.name, avatar= newProfile.avatar)
                    _profileDisplays.add(newProfileDisplay)
                    _profileDisplaysById[newProfileDisplay.id] = newProfileDisplay
                }
            }
    }

    public fun Init(distribution: String, cacheId: String): IServiceRequest<RpUserInitResponse>
    {
        val requestDto = RpUserInitRequest(distribution = distribution, cacheId = cacheId)
        return _requestFactory.Create<RpUserInitResponse>(RpUserInitResponse::class)
            .WithBody(requestDto)
            .WithSuccessHandler { response ->
                _profile = null
                // The handler runs without a result check. The selection is dropped, so
                // isProfileSelected is false afterwards, and per-profile state is emptied before
                // the definition lists are replaced.
                _recentAppIds.clear()
                _favouriteAppIds.clear()
                _appProgressById.clear()
                _categoryProgressById.clear()

                SetProfileDisplays(response.userProfiles)
                SetAgeDefs(response.userAgeDefs)
                SetAvatarDefs(response.userAvatarDefs)
                SetInterestDefs(response.userInterestDefs)
            }
    }

    public fun PlayEnd(appId: String, categoryIds: List<String>): IServiceRequest<RpUserPlayAppEndResponse>
    {
        // The !! runs while the request is built, so calling this without a selected profile
        // throws before any request is created.
        val requestDto = RpUserPlayAppEndRequest(profileId = _profile!!.id, appId = appId, categoryIds = categoryIds)
        return _requestFactory.Create<RpUserPlayAppEndResponse>(RpUserPlayAppEndResponse::class)
            .WithBody(requestDto)
            .WithSuccessHandler { response ->
                SetAppProgress(response.appProgress)
                _profile!!.challengeInstance = response.challengeInstance
                SetVerifiedBonusStars(response.bonusStars)

                response.categoryProgress.forEach { categoryProgress ->
                    SetCategoryProgress(categoryProgress)
                }
            }
    }

    public fun PlayStart(appId: String): IServiceRequest<RpUserPlayAppStartResponse>
    {
        // No handler is attached, so starting play changes no cached state.
        val requestDto = RpUserPlayAppStartRequest(profileId = _profile!!.id, appId = appId)
        return _requestFactory.Create<RpUserPlayAppStartResponse>(RpUserPlayAppStartResponse::class)
            .WithBody(requestDto)
    }

    public fun RedeemBonusStar(categoryId: String, starId: String): IServiceRequest<RpUserBonusStarRedeemResponse>
    {
        val requestDto = RpUserBonusStarRedeemRequest(profileId = _profile!!.id, categoryId = categoryId, starId = starId)
        return _requestFactory.Create<RpUserBonusStarRedeemResponse>(RpUserBonusStarRedeemResponse::class)
            .WithBody(requestDto)
            .WithSuccessHandler { response ->
                if (response.result == "Success")
                {
                    // Bonus stars and the redeemed category's progress are updated only on
                    // "Success".
                    SetVerifiedBonusStars(response.bonusStars)
                    SetCategoryProgress(response.progress)
                }
            }
    }

    public fun SelectProfile(profileId: String): IServiceRequest<RpUserProfileSelectResponse>
    {
        val requestDto = RpUserProfileSelectRequest(profileId = profileId)
        return _requestFactory.Create<RpUserProfileSelectResponse>(RpUserProfileSelectResponse::class)
            .WithBody(requestDto)
            .WithQueryString("profileId=" + profileId)
            .WithSuccessHandler { response ->
                if (response.result == "Success")
                {
                    SetProfile(response.profile!!)
                }
            }
    }

    /**
     * Returns the create-response type. On success the whole profile is reinstalled through
     * SetProfile, which resets progress and app lists from the returned profile. The
     * profileDisplays entry for this id is not updated here.
     */
    public fun UpdateProfile(
        profileId: String,
        name: String,
        ageId: String,
        interestIdsToAdd: List<String>,
        interestIdsToRemove: List<String>,
        avatarId: String): IServiceRequest<RpUserProfileCreateResponse>
    {
        val requestDto = RpUserProfileUpdateRequest(
            profileId = profileId,
            name = name,
            ageId = ageId,
            interestIdsToAdd = interestIdsToAdd,
            interestIdsToRemove = interestIdsToRemove,
            timezone = Calendar.getInstance().get(Calendar.ZONE_OFFSET) / 60000,
            avatarId = avatarId)
        return _requestFactory.Create<RpUserProfileCreateResponse>(RpUserProfileCreateResponse::class)
            .WithBody(requestDto)
            .WithSuccessHandler { response ->
                if (response.result == "Success")
                {
                    SetProfile(response.profile!!)
                }
            }
    }

    public fun SendSupportRequest(name: String, email: String, subject: String, message: String): IServiceRequest<RpUserSupportResponse>
    {
        val requestDto = RpUserSupportRequest(cacheId= "", name= name, email= email, subject= subject, message= message)
        return _requestFactory.Create<RpUserSupportResponse>(RpUserSupportResponse::class)
            .WithBody(requestDto)
    }

    /**
     * No handler is attached, so subscribing changes no cached state.
     */
    public fun SubscribeMailingList(recaptcha: String, email: String): IServiceRequest<RpUserMailingResponse>
    {
        val requestDto = RpUserMailingRequest(recaptcha= recaptcha, email= email)
        return _requestFactory.Create<RpUserMailingResponse>(RpUserMailingResponse::class)
            .WithBody(requestDto)
    }

    public fun UpdateChallenge(): IServiceRequest<RpUserProfileUpdateChallengeResponse>
    {
        // Requires a selected profile when the request is built, as in PlayEnd.
        val requestDto = RpUserProfileUpdateChallengeRequest(profileId = _profile!!.id)
        return _requestFactory.Create<RpUserProfileUpdateChallengeResponse>(RpUserProfileUpdateChallengeResponse::class)
            .WithBody(requestDto)
            .WithSuccessHandler { response ->
                if (response.result == "Success")
                {
                    // Both challenge fields are replaced together, and only on "Success".
                    _profile!!.challengeDef = response.challengeDef
                    _profile!!.challengeInstance = response.challengeInstance
                }
            }
    }

    /**
     * Only the exact string "Add" adds the id; any other action, including "add" or "Remove",
     * removes it. The set changes only after a "Success" result.
     */
    public fun UpdateFavouriteApp(appId: String, action: String): IServiceRequest<RpUserUpdateFavouriteAppResponse>
    {
        val requestDto = RpUserUpdateFavouriteAppRequest(profileId = _profile!!.id, appId = appId, action = action)
        return _requestFactory.Create<RpUserUpdateFavouriteAppResponse>(RpUserUpdateFavouriteAppResponse::class)
            .WithBody(requestDto)
            .WithSuccessHandler {
                // Results other than "Success" match no branch and leave the favourites unchanged.
                when (it.result)
                {
                    "Success" ->
                    {
                        if (action == "Add")
                            _favouriteAppIds.add(appId)
                        else
                            _favouriteAppIds.remove(appId)
                    }
                }

            }
    }
}
