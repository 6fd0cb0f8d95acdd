package com.calsania.lucy.client.rpuser.dto

import com.calsania.lucy.client.rpapp.dto.RpAppCacheDto
import com.calsania.lucy.client.rpoffer.dto.RpOfferDefDto
import com.calsania.lucy.client.rpoffer.dto.RpOfferInstanceDto

/**
 * Everything the app needs after login. cache is null when the client's cacheId is current.
 */
data class RpUserInitResponse(
    var result: String,
    var isSubscribed: Boolean,
    var cache: RpAppCacheDto?,
    var offerDefs: List<RpOfferDefDto>,
    var offerInstances: List<RpOfferInstanceDto>,
    var userProfiles: List<RpUserProfileDisplayDto>,
    var userAgeDefs: List<RpUserAgeDefDto>,
    var userAvatarDefs: List<RpUserAvatarDefDto>,
    var userInterestDefs: List<RpUserInterestDefDto>
)
