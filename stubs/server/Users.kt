// STAND-IN for the backend: profiles, play, stars, challenges, app cache, offers and subscriptions
// of the stand-in server, kept in memory and computed from each request. Not the real service.
package stubs.server

import com.calsania.lucy.client.common.dto.GooglePlayPurchaseData
import com.calsania.lucy.client.rpapp.dto.RpAppCacheRequest
import com.calsania.lucy.client.rpapp.dto.RpAppCacheResponse
import com.calsania.lucy.client.rpoffer.dto.RpOfferInstanceDto
import com.calsania.lucy.client.rpoffer.dto.RpOfferRedeemRequest
import com.calsania.lucy.client.rpoffer.dto.RpOfferRedeemResponse
import com.calsania.lucy.client.rpsubscription.dto.RpSubscriptionDto
import com.calsania.lucy.client.rpsubscription.dto.RpSubscriptionRevokeRequest
import com.calsania.lucy.client.rpsubscription.dto.RpSubscriptionRevokeResponse
import com.calsania.lucy.client.rpsubscription.dto.RpSubscriptionSubscribeRequest
import com.calsania.lucy.client.rpsubscription.dto.RpSubscriptionSubscribeResponse
import com.calsania.lucy.client.rpuser.dto.*
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date
import java.util.Locale

const val XP_PER_LEVEL = 10
const val CHALLENGE_MILLIS = 24 * 3600 * 1000L

class Profile(val id: String, var name: String, var ageId: String, var avatar: String, var timezone: Int) {
    val interestIds = LinkedHashSet<String>()
    val favouriteAppIds = LinkedHashSet<String>()
    val recentAppIds = ArrayList<String>()
    val playedMillis = HashMap<String, Long>()
    val appStars = LinkedHashMap<String, Int>()
    val categoryXp = LinkedHashMap<String, Int>()
    val bonusStars = LinkedHashMap<String, Int>()
    val playStarts = HashMap<String, Long>()
    var challengeCount = 0
    lateinit var challengeDef: RpUserChallengeDefDto
    var challengeStars = 0
    var challengeEnd = 0L
}

private fun starRank(starId: String) = starId.toIntOrNull() ?: 0

fun State.isSubscribed(u: User): Boolean =
    u.subscription.let { it != null && !it.revoked && it.end > System.currentTimeMillis() }

/** The next challenge: categories take turns, and the required star is the lowest one the category's apps award. */
private fun newChallenge(p: Profile) {
    val n = p.challengeCount++
    val category = Catalogue.categories[n % Catalogue.categories.size]
    val star = Catalogue.apps.filter { it.categoryIds.contains(category.id) }.minOf { starRank(it.starId) }
    p.challengeDef = RpUserChallengeDefDto(category.id, "$star", 3, "${n % 4 + 1}", 2)
    p.challengeStars = 0
    p.challengeEnd = System.currentTimeMillis() + CHALLENGE_MILLIS
}

private fun challengeOpen(p: Profile) =
    p.challengeStars < p.challengeDef.requirementStarCount && p.challengeEnd > System.currentTimeMillis()

private fun challengeInstance(p: Profile) = RpUserChallengeInstanceDto(
    p.challengeStars, SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(Date(p.challengeEnd)))

fun categoryProgress(p: Profile, categoryId: String): RpUserProfileProgressAppCategoryDto {
    val xp = p.categoryXp[categoryId] ?: 0
    return RpUserProfileProgressAppCategoryDto(categoryId, xp % XP_PER_LEVEL, xp, XP_PER_LEVEL - xp % XP_PER_LEVEL, xp / XP_PER_LEVEL)
}

private fun appProgress(p: Profile, appId: String) = RpUserProfileProgressAppDto(appId, p.appStars[appId] ?: 0)

private fun bonusStars(p: Profile) = p.bonusStars.filter { it.value > 0 }.map { RpUserProfileBonusStarDto(it.key, it.value) }

fun profileDto(p: Profile) = RpUserProfileDto(p.id, p.name, p.ageId, p.avatar, p.interestIds.toList(), p.favouriteAppIds.toList(),
    p.recentAppIds.toList(), p.appStars.keys.map { appProgress(p, it) }, p.categoryXp.keys.map { categoryProgress(p, it) },
    bonusStars(p), p.challengeDef, challengeInstance(p))

private fun State.profile(c: Call, profileId: String?): Profile =
    c.requireUser().profiles[profileId ?: ""] ?: throw ApiError(404, 0, "Profile does not exist.")

/** A result naming the first invalid field, or null when name, age and avatar are all valid. */
private fun profileFailure(name: String?, ageId: String?, avatarId: String?): String? = when {
    name.isNullOrBlank() -> "Failure_Invalid_Name"
    Catalogue.ageDefs.none { it.id == ageId } -> "Failure_Invalid_Age"
    Catalogue.avatarDefs.none { it.id == avatarId } -> "Failure_Invalid_Avatar"
    else -> null
}

fun State.init(c: Call): RpUserInitResponse {
    val user = c.requireUser()
    val req = c.read(RpUserInitRequest::class.java)
    val cache = Catalogue.cache(c.baseUrl, req.distribution)
    return RpUserInitResponse("Success", isSubscribed(user), cache.takeIf { it.cacheId != req.cacheId }, Catalogue.offerDefs,
        offerInstances(user), user.profiles.values.map { RpUserProfileDisplayDto(it.id, it.name, it.avatar) },
        Catalogue.ageDefs, Catalogue.avatarDefs, Catalogue.interestDefs)
}

/** The new profile becomes the selected one and gets its first challenge. */
fun State.createProfile(c: Call): RpUserProfileCreateResponse {
    val user = c.requireUser()
    val req = c.read(RpUserProfileCreateRequest::class.java)
    profileFailure(req.name, req.ageId, req.avatarId)?.let { return RpUserProfileCreateResponse(it, null) }
    val p = Profile("${nextProfileId++}", req.name.trim(), req.ageId, req.avatarId, req.timezone)
    p.interestIds.addAll(req.interestIds.filter { id -> Catalogue.interestDefs.any { it.id == id } })
    newChallenge(p)
    user.profiles[p.id] = p
    user.selectedProfileId = p.id
    return RpUserProfileCreateResponse("Success", profileDto(p))
}

fun State.updateProfile(c: Call): RpUserProfileCreateResponse {
    val req = c.read(RpUserProfileUpdateRequest::class.java)
    val p = c.requireUser().profiles[req.profileId] ?: return RpUserProfileCreateResponse("Failure_Unknown_Profile", null)
    profileFailure(req.name, req.ageId, req.avatarId)?.let { return RpUserProfileCreateResponse(it, null) }
    p.name = req.name.trim()
    p.ageId = req.ageId
    p.avatar = req.avatarId
    p.timezone = req.timezone
    p.interestIds.addAll(req.interestIdsToAdd.filter { id -> Catalogue.interestDefs.any { it.id == id } })
    p.interestIds.removeAll(req.interestIdsToRemove.toSet())
    return RpUserProfileCreateResponse("Success", profileDto(p))
}

fun State.selectProfile(c: Call): RpUserProfileSelectResponse {
    val user = c.requireUser()
    val p = user.profiles[c.read(RpUserProfileSelectRequest::class.java).profileId]
        ?: return RpUserProfileSelectResponse("Failure_Unknown_Profile", null)
    user.selectedProfileId = p.id
    return RpUserProfileSelectResponse("Success", profileDto(p))
}

/** A completed or expired challenge is replaced by the next one; an open one stays. */
fun State.updateChallenge(c: Call): RpUserProfileUpdateChallengeResponse {
    val p = profile(c, c.read(RpUserProfileUpdateChallengeRequest::class.java).profileId)
    if (!challengeOpen(p)) newChallenge(p)
    return RpUserProfileUpdateChallengeResponse("Success", p.challengeDef, challengeInstance(p))
}

fun State.playStart(c: Call): RpUserPlayAppStartResponse {
    val req = c.read(RpUserPlayAppStartRequest::class.java)
    val p = c.requireUser().profiles[req.profileId] ?: return RpUserPlayAppStartResponse("Failure_Unknown_Profile", 0)
    val app = Catalogue.app(req.appId) ?: return RpUserPlayAppStartResponse("Failure_Unknown_App", 0)
    if (!app.isFree && !isSubscribed(c.requireUser())) return RpUserPlayAppStartResponse("Failure_App_Locked", p.appStars[app.id] ?: 0)
    p.playStarts[app.id] = System.currentTimeMillis()
    return RpUserPlayAppStartResponse("Success", p.appStars[app.id] ?: 0)
}

/**
 * A started play earns 1 star plus 1 per whole minute played, up to the app's starEarnMax. The
 * stars go to the app, as xp to the named categories the app belongs to (all of them when none is
 * named), and to an open challenge when the app is in its category and awards its star or higher;
 * reaching the challenge's count adds its reward to the bonus stars.
 */
fun State.playEnd(c: Call): RpUserPlayAppEndResponse {
    val req = c.read(RpUserPlayAppEndRequest::class.java)
    val p = profile(c, req.profileId)
    val app = Catalogue.app(req.appId) ?: throw ApiError(404, 0, "App does not exist.")
    val start = p.playStarts.remove(app.id)
    val stars = p.appStars[app.id] ?: 0
    val delta = if (start == null) 0 else minOf(1 + (System.currentTimeMillis() - start) / 60000, (app.starEarnMax - stars).toLong()).toInt().coerceAtLeast(0)
    val categoryIds = req.categoryIds.filter { app.categoryIds.contains(it) }.ifEmpty { app.categoryIds }
    if (start != null) {
        p.appStars[app.id] = stars + delta
        categoryIds.forEach { p.categoryXp[it] = (p.categoryXp[it] ?: 0) + delta }
        val def = p.challengeDef
        if (challengeOpen(p) && app.categoryIds.contains(def.requirementCategoryId) && starRank(app.starId) >= starRank(def.requirementStarId)) {
            p.challengeStars += delta
            if (p.challengeStars >= def.requirementStarCount) {
                p.bonusStars[def.rewardStarId] = (p.bonusStars[def.rewardStarId] ?: 0) + def.rewardStarCount
            }
        }
    }
    return RpUserPlayAppEndResponse(if (start == null) "Failure_Not_Started" else "Success", delta, appProgress(p, app.id),
        categoryIds.map { categoryProgress(p, it) }, challengeInstance(p), bonusStars(p))
}

fun State.favourite(c: Call): RpUserUpdateFavouriteAppResponse {
    val req = c.read(RpUserUpdateFavouriteAppRequest::class.java)
    val p = profile(c, req.profileId)
    if (Catalogue.app(req.appId) == null) return RpUserUpdateFavouriteAppResponse("Failure_Unknown_App")
    when (req.action) {
        RpUserUpdateFavouriteAppRequest.Add -> p.favouriteAppIds.add(req.appId)
        RpUserUpdateFavouriteAppRequest.Remove -> p.favouriteAppIds.remove(req.appId)
        else -> return RpUserUpdateFavouriteAppResponse("Failure_Invalid_Action")
    }
    return RpUserUpdateFavouriteAppResponse("Success")
}

/** One bonus star of starId becomes one xp in the category. */
fun State.redeemBonusStar(c: Call): RpUserBonusStarRedeemResponse {
    val req = c.read(RpUserBonusStarRedeemRequest::class.java)
    val p = profile(c, req.profileId)
    val result = when {
        Catalogue.categories.none { it.id == req.categoryId } -> "Failure_Unknown_Category"
        (p.bonusStars[req.starId] ?: 0) < 1 -> "Failure_No_Bonus_Star"
        else -> {
            p.bonusStars[req.starId] = p.bonusStars[req.starId]!! - 1
            p.categoryXp[req.categoryId] = (p.categoryXp[req.categoryId] ?: 0) + 1
            "Success"
        }
    }
    return RpUserBonusStarRedeemResponse(result, bonusStars(p), categoryProgress(p, req.categoryId))
}

/** Recent apps belong to the selected profile: the latest first, ten at most, with their play time added up. */
fun State.recentApps(c: Call): RpUserAppResponse {
    val user = c.requireUser()
    val p = user.profiles[user.selectedProfileId ?: ""] ?: return RpUserAppResponse("Failure_No_Profile")
    for (stat in c.read(RpUserAppRequest::class.java).recentAppList.filter { Catalogue.app(it.appId) != null }) {
        p.recentAppIds.remove(stat.appId)
        p.recentAppIds.add(0, stat.appId)
        p.playedMillis[stat.appId] = (p.playedMillis[stat.appId] ?: 0L) + stat.duration
    }
    while (p.recentAppIds.size > 10) p.recentAppIds.removeAt(p.recentAppIds.size - 1)
    return RpUserAppResponse("Success")
}

fun State.support(c: Call): RpUserSupportResponse {
    val req = c.read(RpUserSupportRequest::class.java)
    val error = when {
        !validEmail(req.email.trim().lowercase()) -> "Email is invalid."
        req.message.isBlank() -> "Message is empty."
        else -> ""
    }
    if (error.isNotEmpty()) return RpUserSupportResponse("Failure", error)
    supportMessages.add("${req.name} <${req.email}>: ${req.subject}\n${req.message}")
    return RpUserSupportResponse("Success", "")
}

fun State.mailing(c: Call): RpUserMailingResponse {
    val email = c.read(RpUserMailingRequest::class.java).email.trim().lowercase()
    if (!validEmail(email)) return RpUserMailingResponse("Failure_Invalid_Email")
    mailingList.add(email)
    return RpUserMailingResponse("Success")
}

fun State.appCache(c: Call): RpAppCacheResponse {
    val req = c.read(RpAppCacheRequest::class.java)
    val cache = Catalogue.cache(c.baseUrl, req.distribution)
    return RpAppCacheResponse("Success", cache.takeIf { it.cacheId != req.cacheId })
}

fun offerInstances(u: User) = u.offerLevels.map { RpOfferInstanceDto(it.key, it.value) }

/** Each redeem raises the user's level of the offer by one, up to the offer's level. */
fun State.redeemOffer(c: Call): RpOfferRedeemResponse {
    val user = c.requireUser()
    val name = c.read(RpOfferRedeemRequest::class.java).name
    val def = Catalogue.offerDefs.firstOrNull { it.name == name } ?: return RpOfferRedeemResponse("Failure_Unknown_Offer", null)
    val level = user.offerLevels[name] ?: 0
    if (level >= def.level) return RpOfferRedeemResponse("Failure_Already_Redeemed", offerInstances(user))
    user.offerLevels[name] = level + 1
    return RpOfferRedeemResponse("Success", offerInstances(user))
}

private fun subscriptionDto(u: User) = u.subscription?.let {
    RpSubscriptionDto(it.provider, it.productId, if (it.productId.contains("year", true)) "Yearly" else "Monthly",
        Instant.ofEpochMilli(it.begin).toString(), Instant.ofEpochMilli(it.end).toString())
}

/**
 * The stand-in plays the store too. A purchase of product P is paid when its token reads
 * "paid-P-<anything>"; any other token is an unpaid or unknown purchase. Purchase data (Verify)
 * must be signed with the hex SHA-1 of its text and be in the purchased state (0). A token serves
 * one account only. Products whose id contains "year" last 365 days, the others 30.
 */
fun State.subscribe(c: Call): RpSubscriptionSubscribeResponse {
    val user = c.requireUser()
    val req = c.read(RpSubscriptionSubscribeRequest::class.java)
    var productId = req.productId ?: ""
    var token = req.token ?: ""
    val purchaseData = req.purchaseData
    if (purchaseData != null) {
        val data = try { Gson().fromJson(purchaseData, GooglePlayPurchaseData::class.java) } catch (e: Exception) { null }
        // Google Play signs purchase data with an RSA key, and that base64 signature is checked
        // with the app's public key. Here the signature only has to equal the hex SHA-1 of the
        // purchase text, compared without regard to case.
        if (data == null || data.purchaseState != 0 || !purchaseData.let { sha1Hex(it) }.equals(req.dataSignature ?: "", true)) {
            return RpSubscriptionSubscribeResponse("Failure_Invalid_Signature", isSubscribed(user), subscriptionDto(user))
        }
        productId = data.productId
        token = data.purchaseToken
    }
    if (productId.isEmpty() || !token.startsWith("paid-$productId-")) {
        return RpSubscriptionSubscribeResponse("Failure_Invalid_Purchase", isSubscribed(user), subscriptionDto(user))
    }
    if (users.values.any { it !== user && it.subscription?.token == token }) {
        return RpSubscriptionSubscribeResponse("Failure_Purchase_In_Use", isSubscribed(user), subscriptionDto(user))
    }
    if (!(user.subscription?.token == token && isSubscribed(user))) {
        val now = System.currentTimeMillis()
        val days = if (productId.contains("year", true)) 365 else 30
        // The end is set once at purchase and never extended, whereas a Google Play subscription
        // renews at the end of each period until it is cancelled.
        user.subscription = Subscription(req.provider, productId, token, now, now + days * 24 * 3600 * 1000L)
    }
    return RpSubscriptionSubscribeResponse("Success", true, subscriptionDto(user))
}

/** Ends the user's subscription now, when it matches the product named (or any, when none is). */
fun State.revoke(c: Call): RpSubscriptionRevokeResponse {
    val user = c.requireUser()
    val req = c.read(RpSubscriptionRevokeRequest::class.java)
    val sub = user.subscription
    if (sub == null || !isSubscribed(user) || (req.productId != null && req.productId != sub.productId)) {
        return RpSubscriptionRevokeResponse("Failure_No_Subscription", isSubscribed(user), subscriptionDto(user))
    }
    sub.revoked = true
    sub.end = System.currentTimeMillis()
    return RpSubscriptionRevokeResponse("Success", false, subscriptionDto(user))
}
