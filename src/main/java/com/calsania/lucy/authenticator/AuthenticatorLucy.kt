/*
 * Authenticates requests with a session issued by the service. The constructor turns a relative
 * time span into an absolute expiry measured from construction time. Each request then carries
 * either the session token or, close to expiry, a renewal token derived from the user token and
 * salt.
 */
package com.calsania.lucy.authenticator

import com.google.common.hash.Hashing
import com.google.common.io.BaseEncoding
import com.calsania.lucy.request.Request
import java.nio.charset.StandardCharsets
import java.util.Date

internal class AuthenticatorLucy(
    userId: String,
    sessionToken: String,
    userToken: String,
    renewalSalt: String,
    relativeSessionExpiry: String
) : IAuthenticator {
    override var UserId: String = ""

    override var UserToken: String = ""

    override var SessionStart: Date = Date(0)

    override var SessionExpiry: Date = Date(0)

    var SessionToken = ""

    var RenewalSalt = ""

    /**
     * Converts an "HH:MM:SS" or "HH:MM:SS.FFFFFFF" span to milliseconds. Any non-numeric segment
     * makes toInt throw NumberFormatException, which escapes from the constructor.
     */
    private fun ParseTimeSpan(timeSpan: String): Long {
        var milliseconds = 0L

        val secondsSegments = timeSpan.split(".")
        if (secondsSegments.count() == 2) // HH:MM:SS.FFFFFFF, fraction in 100 ns ticks
        {
            // The fraction counts 100 ns ticks, so multiplying by 0.0001 gives milliseconds. For
            // example, "0012345" gives 1.2345, which truncates to 1 ms.
            milliseconds += (secondsSegments[1].toInt() * 0.0001).toInt()
        }

        val timeSegments = secondsSegments[0].split(":")
        // Reversing puts seconds at index 0, minutes at 1 and hours at 2, so 60^index scales each
        // part. For example, "01:30:00" gives 0 + 30·60·1000 + 1·3600·1000 = 5,400,000 ms.
        val reverseTimeSegments = timeSegments.take(3).reversed()

        reverseTimeSegments.forEachIndexed { index, segment ->
            milliseconds += (StrictMath.pow(60.0, index.toDouble()) * segment.toInt() * 1000.0).toLong()
        }

        return milliseconds
    }

    init {
        val now = System.currentTimeMillis()
        val expiry = ParseTimeSpan(relativeSessionExpiry)

        UserId = userId
        UserToken = userToken

        SessionStart = Date(now)
        SessionExpiry = Date(now + expiry)

        SessionToken = sessionToken

        RenewalSalt = renewalSalt
    }

    override fun Authenticate(request: Request) {
        // Session expires within the next five minutes: send renewal credentials instead
        if (Date(System.currentTimeMillis() + 300000L) > SessionExpiry) {
            // The renewal token is the SHA-1 of the user token followed by the salt, encoded as
            // uppercase hex by Guava's base16.
            val bytes = Hashing.sha1().hashString(UserToken + RenewalSalt, StandardCharsets.UTF_8).asBytes()
            val renewalToken = BaseEncoding.base16().encode(bytes)

            request
                .WithHeader("x-session-renew-uid", UserId)
                .WithHeader("x-session-renew-token", renewalToken)
        } else {
            request.WithHeader("x-session-token", SessionToken)
        }
    }
}
