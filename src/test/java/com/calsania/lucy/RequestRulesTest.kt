/*
 * These tests drive a ServiceRequestFactory whose HTTP provider only records each call, together
 * with the success and failure callbacks the factory handed it. A test finishes a request by
 * invoking one of those callbacks itself, with the headers, status and body it chooses. Handlers
 * append short strings to outcomes, so one list comparison checks both the order and the content
 * of the results. JUnit builds a fresh instance for each test method, so sent, outcomes and the
 * factory never carry over from one test to the next.
 */
package com.calsania.lucy

import com.calsania.lucy.authenticator.AuthenticatorLucy
import com.calsania.lucy.client.rpuser.dto.RpUserPlayAppStartRequest
import com.calsania.lucy.client.rpuser.dto.RpUserPlayAppStartResponse
import com.calsania.lucy.client.rpuser.dto.RpUserProfileSelectRequest
import com.calsania.lucy.http.IHttpProvider
import com.calsania.lucy.request.Request
import com.calsania.lucy.request.RequestHandle
import com.calsania.lucy.servicerequest.ServiceRequestFactory
import com.calsania.lucy.servicerequest.ServiceRequestStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.security.MessageDigest

/** The request, dispatcher and service-request rules, over an HTTP provider the test answers by hand. */
class RequestRulesTest {
    /**
     * One recorded provider call; calling ok or fail on it completes that request exactly as a
     * real provider's callback would.
     */
    private class Sent(val method: String, val url: String, val headers: Map<String, String>, val body: ByteArray,
                       val ok: (Map<String, String>, Int, ByteArray) -> Unit, val fail: (Map<String, String>, Int, ByteArray) -> Unit)

    /**
     * Calls in the order the factory issued them, so sent.last() is always the request sent most
     * recently.
     */
    private val sent = mutableListOf<Sent>()
    /**
     * The provider never answers by itself, so a request stays in flight until the test calls one
     * of its recorded callbacks.
     */
    private val factory = ServiceRequestFactory(object : IHttpProvider {
        override fun Call(method: String, url: String, headers: Map<String, String>, contentType: String, content: ByteArray,
                          onSuccess: (Map<String, String>, Int, ByteArray) -> Unit, onFailure: (Map<String, String>, Int, ByteArray) -> Unit) {
            // The headers are copied into a new HashMap, so the recording keeps the values as they
            // were at send time.
            sent.add(Sent(method, url, HashMap(headers), content, onSuccess, onFailure))
        }
    }).apply { BaseUri = "http://host"; ClientType = "Android"; ClientVersion = 3; IsMutingErrors = true }

    private val outcomes = mutableListOf<String>()

    /**
     * Success logs "appId ok result starTotal" and failure logs "appId failed code description",
     * so an empty description leaves a trailing space such as "a failed 500 ".
     */
    private fun playStart(appId: String) = factory.Create(RpUserPlayAppStartResponse::class)
        .WithBody(RpUserPlayAppStartRequest("p1", appId))
        .WithSuccessHandler { outcomes.add("$appId ok ${it.result} ${it.starTotal}") }
        .WithFailureHandler { _, code, description -> outcomes.add("$appId failed $code $description") }
        .Execute()

    /**
     * Only the time span matters here; the result is SessionExpiry minus SessionStart in
     * milliseconds.
     */
    private fun span(timeSpan: String) = AuthenticatorLucy("", "", "", "", timeSpan).let { it.SessionExpiry.time - it.SessionStart.time }

    @Test
    fun aRequestTakesItsRouteFromTheBodyAndTheFactoryDefaults() {
        // The body is a profile-select request while the response type is play-start; the expected
        // URL shows the route follows the body. The two WithHeader calls differ only in case.
        factory.Create(RpUserPlayAppStartResponse::class).WithBody(RpUserProfileSelectRequest("7"))
            .WithQueryString("profileId=7").WithHeader("X-Extra", "a").WithHeader("x-extra", "b").Execute()
        val request = sent.single()
        assertEquals("GET", request.method)
        // The expected URL joins BaseUri, the versioned api path, the body's route and then the
        // query string after "?".
        assertEquals("http://host/api/v3/user/select?profileId=7", request.url)
        // Header names come out lower-case, and the later "x-extra" value "b" replaces "a";
        // IsMutingErrors=true shows up as x-http-errors-mute.
        assertEquals(mapOf("x-client-type" to "Android", "x-client-version" to "3", "x-http-errors-mute" to "true", "x-extra" to "b"),
            request.headers)
        // The body is sent as the JSON of the request object.
        assertEquals("""{"profileId":"7"}""", String(request.body))
    }

    @Test
    fun failuresCarryTheServersReasonOrAClientCode() {
        // Starts a request and immediately completes the call it just produced.
        fun answer(appId: String, respond: (Sent) -> Unit) { playStart(appId); respond(sent.last()) }
        answer("a") { it.ok(mapOf(), 200, """{"result":"Success","starTotal":2}""".toByteArray()) }
        // a 200 whose x-http-error-* headers name a failure
        answer("b") {
            // The status line says 200, but the x-http-error headers turn this into a failure. The
            // handler receives the reason 1002 rather than the status 401, along with the
            // description header.
            it.ok(mapOf("x-http-error-status" to "401", "x-http-error-reason" to "1002", "x-http-error-description" to "Expired."),
                200, """{"result":"Error"}""".toByteArray())
        }
        // An x-http-error-status of 200 is not treated as an error.
        answer("c") { it.ok(mapOf("x-http-error-status" to "200"), 200, """{"result":"Fine","starTotal":0}""".toByteArray()) }
        // An empty body on a 200 fails with ClientNullOrEmptyServerResponseError, and the
        // description is empty.
        answer("d") { it.ok(mapOf(), 200, ByteArray(0)) }
        // Valid JSON that is an array rather than an object fails with ClientError.
        answer("e") { it.ok(mapOf(), 200, "[1, 2]".toByteArray()) }
        // A transport failure passes on its own code and the x-http-error-description header.
        answer("f") { it.fail(mapOf("x-http-error-description" to "No route."), 404, ByteArray(0)) }
        // A negative client-side code reaches the handler unchanged.
        answer("g") { it.fail(mapOf(), -100, ByteArray(0)) }
        assertEquals(listOf("a ok Success 2", "b failed 1002 Expired.", "c ok Fine 0",
            "d failed ${ServiceRequestStatus.ClientNullOrEmptyServerResponseError} ", "e failed ${ServiceRequestStatus.ClientError} ",
            "f failed 404 No route.", "g failed -100 "), outcomes)
    }

    @Test
    fun theDispatcherRunsOneRequestAtATimeInOrder() {
        val first = playStart("a") as RequestHandle<RpUserPlayAppStartResponse>
        // Request "b" has only a success handler, and that handler throws.
        factory.Create(RpUserPlayAppStartResponse::class).WithBody(RpUserPlayAppStartRequest("p1", "b"))
            .WithSuccessHandler { throw IllegalStateException("handler fault") }.Execute()
        val last = playStart("c") as RequestHandle<RpUserPlayAppStartResponse>
        // Three requests were executed but only one has been sent; the dispatcher holds the rest
        // in a queue.
        assertEquals(1, sent.size)
        // Ids are handed out as 0, 1 and 2 in Execute order, and a queued request already counts
        // as running.
        assertTrue((0L..2L).all { factory.dispatcher.IsRequestRunning(it) })

        // Completing request 0 frees the dispatcher, which then sends request 1.
        sent[0].fail(mapOf(), 500, ByteArray(0))
        assertFalse(factory.dispatcher.IsRequestRunning(0))
        // each handle follows its own request
        assertFalse(first.IsRunning)
        // Request 2 is still waiting behind request 1.
        assertTrue(last.IsRunning)
        assertEquals(2, sent.size)
        // a throwing handler still lets the queue move on
        assertThrows(IllegalStateException::class.java) { sent[1].ok(mapOf(), 200, "{}".toByteArray()) }
        assertEquals(3, sent.size)
        // a repeated completion of a finished request starts nothing
        sent[0].fail(mapOf(), 500, ByteArray(0))
        assertEquals(3, sent.size)
        sent[2].ok(mapOf(), 200, """{"result":"Success","starTotal":1}""".toByteArray())

        // Picks out the first letter of appId from each sent body, to confirm the send order a, b,
        // c.
        assertEquals(listOf("a", "b", "c"), sent.map { String(it.body).substringAfter("\"appId\":\"").take(1) })
        // "b" leaves no entry because its success handler threw before logging anything, and it
        // has no failure handler.
        assertEquals(listOf("a failed 500 ", "a failed 500 ", "c ok Success 1"), outcomes)
        assertFalse((0L..2L).any { factory.dispatcher.IsRequestRunning(it) })
        // The handle keeps the parsed response after success.
        assertEquals(1, last.response.starTotal)
        // Ids count from 0 within this factory, so the third request gets 2.
        assertEquals(2L, last.request.id)
        assertEquals(0L, first.request.id)
    }

    @Test
    fun aSessionTokenInAResponseIsAdoptedEvenWhenTheCallFails() {
        val first = AuthenticatorLucy("u1", "old", "secret", "salt", "01:00:00.0000000")
        factory.Authenticator = first
        playStart("a")
        // Each outgoing request carries the current session token.
        assertEquals("old", sent[0].headers["x-session-token"])
        // a transport failure adopts nothing, nor does a success without a token
        sent[0].fail(mapOf("x-session-token" to "ignored"), 401, ByteArray(0))
        playStart("b")
        sent[1].ok(mapOf(), 200, """{"result":"Success","starTotal":0}""".toByteArray())
        // assertSame proves the factory kept the very same authenticator object.
        assertSame(first, factory.Authenticator)

        playStart("c")
        // The empty body makes this call fail with -102, yet its session headers are still
        // adopted.
        sent[2].ok(mapOf("x-session-token" to "new", "x-session-expiry" to "01:30:00.5000000", "x-session-salt" to "salt2"), 200, ByteArray(0))
        assertEquals("c failed -102 ", outcomes.last())
        val adopted = factory.Authenticator as AuthenticatorLucy
        // User id and user token carry over from the previous authenticator, while the session
        // token and salt come from the response headers.
        assertEquals(listOf("u1", "new", "secret", "salt2"), listOf(adopted.UserId, adopted.SessionToken, adopted.UserToken, adopted.RenewalSalt))
        // "01:30:00.5000000" gives 90 minutes, which is 5,400,000 ms, plus half a second, which is
        // 500 ms, for 5,400,500 ms.
        assertEquals(5400500L, adopted.SessionExpiry.time - adopted.SessionStart.time)
        playStart("d")
        // Later requests send the adopted token.
        assertEquals("new", sent[3].headers["x-session-token"])
    }

    @Test
    fun timeSpansReadAsHoursMinutesSecondsAndTicks() {
        // The seven-digit fraction counts 100 ns ticks, so ".2500000" on the next line is
        // 2,500,000 ticks, or 250 ms.
        assertEquals(3600000L, span("01:00:00.0000000"))
        assertEquals(5000L + 250L, span("00:00:05.2500000"))
        // Two parts read as minutes and seconds: 30 minutes is 1,800,000 ms.
        assertEquals(1800000L, span("30:00"))
        // Hours are not wrapped at 24: 25 h is 90,000,000 ms, plus 60,000 ms and 1,000 ms, for
        // 90,061,000 ms.
        assertEquals(90061000L, span("25:01:01"))
        // Text that is not a number fails with NumberFormatException.
        assertThrows(NumberFormatException::class.java) { span("soon") }
    }

    @Test
    fun withinFiveMinutesOfExpiryTheRequestCarriesRenewalCredentials() {
        // A bare Request with no headers yet, so its headers afterwards show exactly what
        // Authenticate added.
        val near = Request()
        AuthenticatorLucy("u1", "tok", "secret", "salt", "00:04:59.0000000").Authenticate(near)
        // The expected renewal token is the upper-case hex SHA-1 of the user token followed by the
        // salt.
        val hash = MessageDigest.getInstance("SHA-1").digest("secretsalt".toByteArray()).joinToString("") { "%02X".format(it) }
        // With 4:59 left, the session token header is left out entirely and the renewal uid and
        // token are sent instead.
        assertEquals(mapOf("x-session-renew-uid" to "u1", "x-session-renew-token" to hash), near.headers)

        val far = Request()
        // With 5:02 left, only the plain session token is sent.
        AuthenticatorLucy("u1", "tok", "secret", "salt", "00:05:02.0000000").Authenticate(far)
        assertEquals(mapOf("x-session-token" to "tok"), far.headers)
    }
}
