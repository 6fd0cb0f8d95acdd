/*
 * Drives the app's clients against a StubServer. Each check reads either a success response
 * carrying a result string or a failure code. call runs one request and blocks in waitUntil until
 * a handler fires, and ok and fails then assert which side answered. done does the same for
 * manager calls that take separate success and failure callbacks. Tests share the app's stored
 * account state, so most begin with signIn.
 */
package com.calsania.lucy

import com.calsania.lucy.authenticator.AuthenticatorLucy
import com.calsania.lucy.client.account.dto.AccountLinkResponse
import com.calsania.lucy.client.account.dto.AccountLoginResponse
import com.calsania.lucy.client.account.dto.AccountUpdateRequest
import com.calsania.lucy.client.account.dto.ExternalAuthenticationDto
import com.calsania.lucy.client.account.dto.GetExternalIdentities
import com.calsania.lucy.client.account.dto.UserDto
import com.calsania.lucy.client.common.dto.GooglePlayPurchaseData
import com.calsania.lucy.client.healthcheck.dto.HealthcheckResponse
import com.calsania.lucy.client.rpapp.dto.RpAppCacheDto
import com.calsania.lucy.client.rpapp.dto.RpAppCacheResponse
import com.calsania.lucy.client.rpoffer.dto.RpOfferInstanceDto
import com.calsania.lucy.client.rpoffer.dto.RpOfferRedeemResponse
import com.calsania.lucy.client.rpsubscription.dto.RpSubscriptionSubscribeResponse
import com.calsania.lucy.client.rpuser.dto.RpUserChallengeDefDto
import com.calsania.lucy.client.rpuser.dto.RpUserInitResponse
import com.calsania.lucy.client.rpuser.dto.RpUserProfileBonusStarDto
import com.calsania.lucy.client.rpuser.dto.RpUserProfileProgressAppCategoryDto
import com.calsania.lucy.client.social.dto.ExternalIdentityLookupDto
import com.calsania.lucy.request.ApplicationCode
import com.calsania.lucy.servicerequest.IServiceRequest
import com.calsania.lucy.servicerequest.ServiceRequestFactory
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.testing.AppTest
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.server.StubServer
import stubs.server.sha1Hex
import java.util.UUID

/** Each client area through the app's own ServiceRequestFactory and AndroidHttpProvider, against the stand-in. */
class ClientsTest : AppTest() {
    /**
     * These getters re-read AppContainer on every use instead of holding one instance.
     */
    private val app get() = AppContainer.get()
    private val accounts get() = app.clientManager
    private val online get() = app.onlineManager

    /**
     * Exactly one of value and code is set, depending on which handler answered.
     */
    private class Answer<T>(val value: T?, val code: Int?)

    private fun <T> call(request: IServiceRequest<T>): Answer<T> {
        var answer: Answer<T>? = null
        request.WithSuccessHandler { answer = Answer(it, null) }.WithFailureHandler { _, code, _ -> answer = Answer(null, code) }.Execute()
        waitUntil("answer") { answer != null }
        return answer!!
    }

    /**
     * ok asserts the success side and returns its value; fails asserts the failure side and
     * returns its code.
     */
    private fun <T> ok(request: IServiceRequest<T>): T = call(request).let { assertNull("failure code", it.code); it.value!! }
    private fun <T> fails(request: IServiceRequest<T>): Int = call(request).let { assertNull(it.value); it.code!! }

    /** A ClientManager / RooplayOnlineManager call: its success value, failing the test on its failure. */
    private fun <T> done(start: (onSuccess: (T) -> Unit, onFailure: (Int) -> Unit) -> Unit): T {
        var value: T? = null
        // The failure callback throws, failing the test with the code in the message.
        start({ value = it }, { throw AssertionError("failed with $it") })
        // The wait is for a non-null value, which is why a callback with no value, such as
        // Logout's, is fed Unit.
        waitUntil("callback") { value != null }
        return value!!
    }

    /**
     * The random eight-character part keeps each test's email from clashing with one already taken
     * on the server.
     */
    private fun newEmail() = "p-${UUID.randomUUID().toString().take(8)}@mail.example"
    private fun signIn() = assertEquals("Success", done<AccountLoginResponse> { s, f -> accounts.Login(s, f) }.result)
    private fun initUser() = done<RpUserInitResponse> { s, f -> online.InitUser(s, f) }

    @Test
    fun accountIsCreatedLoggedInByIdAndSecretUpdatedAndLoggedOut() {
        // Login with no stored credentials creates an account and stores its id and secret.
        val created = done<AccountLoginResponse> { s, f -> accounts.Login(s, f) }   // nothing stored: creates
        val id = created.user!!.id
        assertEquals(listOf(id, created.accountSecret), listOf(accounts.storedUserId, accounts.storedUserSecret))
        // The session expiry comes as a relative duration string, here one hour.
        assertEquals("01:00:00.0000000", created.relativeSessionTokenExpiry)

        // the healthcheck with the stored id gives that user's salt, which the id + secret login hashes
        accounts.accountClient.UpdateUserSalt("", "")
        assertEquals(created.user!!.secretSalt, done<HealthcheckResponse> { s, f -> accounts.Healthcheck("Android", 1, s, f) }.loginSalt)
        // The healthcheck also records the stored user id as the next one to log in.
        assertEquals(id, accounts.accountClient.nextUserId)
        val again = done<AccountLoginResponse> { s, f -> accounts.Login(s, f) }
        assertEquals("Success" to id, again.result to again.user!!.id)
        // There are two kinds of refusal: a wrong secret is a successful response with a failure
        // result, while an unknown user fails with an ApplicationCode.
        assertEquals("Failure_Invalid_Account_Secret", ok(accounts.accountClient.Login(id, "wrong", listOf())).result)
        assertEquals(ApplicationCode.AccountsUserDoesNotExists, fails(accounts.accountClient.Login("nobody", "x", listOf())))

        val email = newEmail()
        // This route spells its success result in upper case.
        assertEquals("SUCCESS", ok(accounts.accountClient.Update(AccountUpdateRequest("Sam", email, "secret1"))).result)
        assertEquals(listOf("Sam", email), listOf(accounts.loginUserDisplayName, accounts.loginUserEmail))
        assertTrue(accounts.IsLinkedWith("Email"))
        // A three-character new password is refused with PasswordInvalid.
        assertEquals(ApplicationCode.PasswordInvalid, fails(accounts.accountClient.Update(AccountUpdateRequest(password_new = "abc"))))

        done<Unit> { s, f -> accounts.Logout({ s(Unit) }, f) }
        assertFalse(accounts.IsLoggedIn())
        assertEquals("", accounts.storedUserSecret)
        // the factory still sends the removed session, which the server now refuses
        assertEquals(ApplicationCode.SessionRemoved, fails(online.rpUser.Init("GooglePlay", "0")))
        // The assertion follows the call with no wait, so the refusal with code 0 is expected to
        // arrive before Logout returns.
        var refused: Int? = null
        accounts.Logout({ }, { refused = it })
        assertEquals(0, refused)
        // a route that needs no session takes the removed one as none, so the account logs in again
        val back = done<AccountLoginResponse> { s, f -> accounts.LoginExternalIdentity("Email", email, "secret1", false, s, f) }
        assertEquals("Success" to id, back.result to back.user!!.id)
        assertTrue(accounts.IsLoggedIn())
    }

    @Test
    fun emailIdentityLogsInLinksUnlinksAndResetsItsPassword() {
        val email = newEmail()
        fun byEmail(password: String, create: Boolean) =
            done<AccountLoginResponse> { s, f -> accounts.LoginExternalIdentity("Email", email, password, create, s, f) }
        // Without create, an unknown email gives a failure result and leaves no one logged in.
        assertEquals("Failure_Invalid_Login", byEmail("secret1", false).result)
        assertFalse(accounts.IsLoggedIn())
        // With create true, this signs up a new account linked to the email identity.
        val signUp = byEmail("secret1", true)
        assertTrue(accounts.IsLinkedWith("Email"))
        assertEquals(signUp.user!!.id, accounts.storedUserId)
        assertEquals(signUp.user!!.id, byEmail("secret1", false).user!!.id)
        assertEquals("Failure_Invalid_Login", byEmail("wrong12", false).result)
        // a new account cannot take an identity in use
        assertEquals(ApplicationCode.AccountsEmailTaken,
            fails(accounts.accountClient.Create(null, listOf(ExternalAuthenticationDto("Email", email, "secret1")), false)))

        val link = done<AccountLinkResponse> { s, f -> accounts.Link("Facebook", "fb-$email", "token", false, s, f) }
        assertEquals(listOf("SUCCESS"), link.results.map { it.result })
        assertTrue(accounts.IsLinkedWith("Facebook"))
        val unlink = ok(accounts.accountClient.Unlink(mutableListOf(
            ExternalIdentityLookupDto("Facebook", "fb-$email"), ExternalIdentityLookupDto("Facebook", "fb-other"))))
        // Unlink answers per lookup and in order: the linked identity gives SUCCESS and the
        // unknown one NOT_LINKED.
        assertEquals(listOf("SUCCESS", "NOT_LINKED"), unlink.results.map { it.result })
        assertFalse(accounts.IsLinkedWith("Facebook"))
        // The email identity remains, so the account still counts as linked.
        assertTrue(accounts.IsLinked())

        assertEquals("Success", ok(accounts.accountClient.PasswordReset(email)).result)
        assertEquals(ApplicationCode.AccountsEmailDoesNotExists, fails(accounts.accountClient.PasswordReset(newEmail())))
        // a record with a password but no email lists no Email identity
        assertEquals(listOf("Facebook"),
            UserDto("u1", "kim", null, null, 1, 0, null, null, null, "fb1", "salt", true).GetExternalIdentities().map { it.provider })
    }

    @Test
    fun userProfilesPlayEarnStarsChallengesFavouritesAndRecentApps() {
        val rpUser = online.rpUser
        // support and the mailing list need no session; the rest do
        assertEquals("Success", ok(rpUser.SendSupportRequest("Sam", "sam@mail.example", "Hi", "It works")).result)
        val badSupport = ok(rpUser.SendSupportRequest("Sam", "sam", "Hi", "It works"))
        assertEquals("Failure" to "Email is invalid.", badSupport.result to badSupport.error)
        assertEquals("Success", ok(rpUser.SubscribeMailingList("", "sam@mail.example")).result)
        assertEquals("Failure_Invalid_Email", ok(rpUser.SubscribeMailingList("", "sam")).result)
        // Before any sign-in, Init is refused for lack of a session.
        assertEquals(ApplicationCode.SessionTokenRequired, fails(rpUser.Init("GooglePlay", "0")))

        signIn()
        // A new account starts with no profiles.
        assertTrue(initUser().userProfiles.isEmpty())
        assertEquals("2-3", rpUser.GetAgeById("0")!!.name)
        assertEquals(8, rpUser.avatarDefs.size)
        // An unknown age id gives a failure result, and no profile gets selected.
        assertEquals("Failure_Invalid_Age", ok(rpUser.CreateProfile("Kim", "9", "1", listOf())).result)
        assertFalse(rpUser.isProfileSelected)
        // Creating a profile adds it to profileDisplays and makes it the current profile.
        val kim = ok(rpUser.CreateProfile("Kim", "1", "2", listOf("1", "2"))).profile!!
        assertEquals(listOf(kim.id), rpUser.profileDisplays.map { it.id })
        assertEquals(RpUserChallengeDefDto("1", "1", 3, "1", 2), rpUser.profile.challengeDef)
        // Interests 1 and 2, with 3 added and 1 removed, become 2 and 3; the name and avatar
        // change as well.
        assertEquals(listOf("2", "3"), ok(rpUser.UpdateProfile(kim.id, "Kimmy", "2", listOf("3"), listOf("1"), "4")).profile!!.interestIds)
        assertEquals("Kimmy" to "4", rpUser.profile.name to rpUser.profile.avatar)

        // a paid app is locked without a subscription; an end with no start earns nothing
        assertEquals("Failure_App_Locked", ok(rpUser.PlayStart("1003")).result)
        val notStarted = ok(rpUser.PlayEnd("1001", listOf("1")))
        assertEquals("Failure_Not_Started" to 0, notStarted.result to notStarted.starDelta)
        // three plays of free app 1001 (Math, star 1) earn a star each and complete the Math challenge
        repeat(3) {
            assertEquals("Success", ok(rpUser.PlayStart("1001")).result)
            // Each completed play of the free app earns one star.
            assertEquals(1, ok(rpUser.PlayEnd("1001", listOf("1"))).starDelta)
        }
        assertEquals(3, rpUser.GetAppProgressById("1001").starTotal)
        assertEquals(RpUserProfileProgressAppCategoryDto("1", 3, 3, 7, 0), rpUser.GetCategoryProgressById("1"))
        assertEquals(3, rpUser.profile.challengeInstance.starTotal)
        assertEquals(listOf(RpUserProfileBonusStarDto("1", 2)), rpUser.profile.bonusStars)
        // Moving to the next challenge resets its star total to 0.
        ok(rpUser.UpdateChallenge())
        assertEquals(RpUserChallengeDefDto("2", "1", 3, "2", 2), rpUser.profile.challengeDef)
        assertEquals(0, rpUser.profile.challengeInstance.starTotal)

        // a bonus star becomes one xp in a category
        assertEquals("Success", ok(rpUser.RedeemBonusStar("1", "1")).result)
        assertEquals(listOf(RpUserProfileBonusStarDto("1", 1)), rpUser.profile.bonusStars)
        assertEquals(4, rpUser.GetCategoryProgressById("1").xpTotal)
        // A refused redeem comes back as a result string, not a failure code.
        assertEquals("Failure_No_Bonus_Star", ok(rpUser.RedeemBonusStar("1", "3")).result)

        assertEquals("Success", ok(rpUser.UpdateFavouriteApp("1002", "Add")).result)
        assertEquals("Failure_Unknown_App", ok(rpUser.UpdateFavouriteApp("9999", "Add")).result)
        assertTrue(rpUser.IsFavouriteApp("1002") && !rpUser.IsFavouriteApp("9999"))

        // plays under a minute are not reported; the queue keeps the rest in order, latest first on the server
        online.AddRecentlyPlayedApp("1001", 30.0)
        online.AddRecentlyPlayedApp("1003", 90.0)
        assertEquals("Success", ok(rpUser.AddRecentAppId(online.distribution, "1002", 1000)).result)
        assertEquals("Failure_Unknown_Profile", ok(rpUser.SelectProfile("999999")).result)
        // Selecting the profile again reloads its state from the server, so the checks below read
        // what the server kept.
        ok(rpUser.SelectProfile(kim.id))
        assertEquals(listOf("1002", "1003"), rpUser.recentAppIds)
        assertEquals(listOf("1002"), rpUser.profile.favouriteAppIds)
        assertEquals(4, rpUser.GetCategoryProgressById("1").xpTotal)
    }

    @Test
    fun appCacheIsFetchedStoredAndReusedWhileCurrent() {
        // Fetching the app cache needs no sign-in.
        val first = done<RpAppCacheResponse> { s, f -> online.RefreshAppCache(s, f) }
        val cache = online.rpApp.cache
        assertEquals(listOf("1001", "1002", "1003", "1004", "1005"), cache.GetApps().map { it.id })
        assertTrue(cache.IsAppFree("1001") && !cache.IsAppFree("1003"))
        assertEquals(listOf("1001", "1002"), cache.GetAppsByTagName("New").map { it.id })
        assertEquals(listOf("Math", "Science"), cache.GetCategoriesByAppId("1003").map { it.name })
        assertEquals("http://127.0.0.1:$port/icons/1001.png", cache.GetAppById("1001")!!.icon)
        // The received cache id is kept in preferences under rpapp.CacheId.
        assertEquals(first.cache!!.cacheId, app.preferences.getString("rpapp.CacheId", ""))
        assertTrue(online.IsAppLocked("1003"))
        assertFalse(online.IsAppLocked("1001"))

        // the stored id is current, so no cache comes back and the stored copy is restored
        online.rpApp.UpdateCache(RpAppCacheDto("", "", listOf(), listOf(), listOf(), listOf()))
        assertNull(done<RpAppCacheResponse> { s, f -> online.RefreshAppCache(s, f) }.cache)
        assertEquals(5, online.rpApp.cache.GetApps().size)
        assertEquals("Reading", online.rpApp.cache.GetCategoryById("2")!!.name)
    }

    @Test
    fun offersComeWithInitAndRedeemUpToTheirLevel() {
        signIn()
        val init = initUser()
        assertEquals(listOf("welcome" to 1, "try_space_shapes" to 2), init.offerDefs.map { it.name to it.level })
        assertTrue(init.offerInstances.isEmpty())
        // An offer of level 2 can be redeemed twice.
        repeat(2) { done<RpOfferRedeemResponse> { s, f -> online.RedeemOffer("try_space_shapes", s, f) } }
        var refused: Int? = null
        online.RedeemOffer("try_space_shapes", { }, { refused = it })
        waitUntil("refusal") { refused != null }
        // A third redeem through the manager fails with code 0 rather than giving a result.
        assertEquals(0, refused)
        // The client route reports the same refusal as a result string.
        assertEquals("Failure_Already_Redeemed", ok(online.rpOffer.Redeem("try_space_shapes")).result)
        assertEquals("Failure_Unknown_Offer", ok(online.rpOffer.Redeem("nope")).result)
        assertEquals(listOf(RpOfferInstanceDto("try_space_shapes", 2)), initUser().offerInstances)
    }

    @Test
    fun subscriptionIsBoughtReadRevokedAndVerified() {
        signIn()
        val sub = online.rpSubscription
        val monthly = "rooplay.subscription.monthly"

        // An unpaid token is refused and leaves isSubscribed false.
        assertEquals("Failure_Invalid_Purchase", ok(sub.Subscribe("GooglePlay", monthly, "unpaid-token")).result)
        assertFalse(sub.isSubscribed)
        val paidToken = "paid-$monthly-${UUID.randomUUID()}"
        assertEquals("Monthly", ok(sub.Subscribe("GooglePlay", monthly, paidToken)).subscription!!.paymentHint)
        assertTrue(sub.isSubscribed)
        assertFalse(online.IsAppLocked("1003"))
        // The local flag is cleared so the test can see InitUser set it again from the server.
        sub.isSubscribed = false
        assertTrue(initUser().isSubscribed && sub.isSubscribed)

        // Revoking clears the flag, and a second revoke finds nothing to revoke.
        assertEquals("Success", ok(sub.Revoke("GooglePlay")).result)
        assertFalse(sub.isSubscribed)
        assertEquals("Failure_No_Subscription", ok(sub.Revoke("GooglePlay")).result)

        val yearly = "rooplay.subscription.yearly"
        // The purchase data is serialised with Gson, and the signature sent with it must match
        // that exact text.
        val data = Gson().toJson(GooglePlayPurchaseData(true, "order-1", "com.calsania.rooplayfree", yearly, 0L, 0, "",
            "paid-$yearly-${UUID.randomUUID()}"))
        assertEquals("Failure_Invalid_Signature", ok(sub.Verify("GooglePlay", "bad", data)).result)
        assertFalse(sub.isSubscribed)
        // The signature sent is the lowercase SHA-1 hex of the JSON, which the server accepts.
        val verified = done<RpSubscriptionSubscribeResponse> { s, f -> online.VerifySubscription("GooglePlay", sha1Hex(data).lowercase(), data, s, f) }
        assertEquals("Yearly", verified.subscription!!.paymentHint)
        assertTrue(sub.isSubscribed)
    }

    @Test
    fun aSessionNearExpiryIsRenewedByTheNextRequest() {
        // Sessions last 120 seconds here, short enough for the next request to renew them.
        val server = StubServer(sessionSeconds = 120)
        // Port 0 lets the system pick a free port, which start returns.
        val renewPort = server.start(0)
        try {
            // Points the client at this second server for the rest of the test.
            app.runtimeConfig.put("client.ServerUrl", "http://127.0.0.1:$renewPort/")
            signIn()
            val factory = app.requestFactory as ServiceRequestFactory
            val first = factory.Authenticator as AuthenticatorLucy
            // This InitUser request triggers the renewal, which replaces the factory's
            // authenticator.
            initUser()
            val renewed = factory.Authenticator as AuthenticatorLucy
            assertNotEquals(first.SessionToken, renewed.SessionToken)
            // Renewal keeps the user id and user token and changes only the session token; the
            // server then holds both sessions.
            assertEquals(listOf(first.UserId, first.UserToken), listOf(renewed.UserId, renewed.UserToken))
            assertEquals(setOf(first.SessionToken, renewed.SessionToken), server.state.sessions.keys)

            // renewal with a wrong secret is refused
            factory.Authenticator = AuthenticatorLucy(first.UserId, "", "wrong", renewed.RenewalSalt, "00:01:00.0000000")
            assertEquals(ApplicationCode.SessionTokenInvalid, fails(online.rpUser.Init("GooglePlay", "0")))
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop()
        }
    }
}
