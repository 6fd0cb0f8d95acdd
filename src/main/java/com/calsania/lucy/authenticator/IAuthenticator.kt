/*
 * Contract shared by the authenticators: identity and session times, plus adding credentials to a
 * given request.
 */
package com.calsania.lucy.authenticator

import com.calsania.lucy.request.Request
import java.util.Date

interface IAuthenticator {
    val UserId: String
    val UserToken: String
    val SessionStart: Date
    val SessionExpiry: Date
    fun Authenticate(request: Request)
}
