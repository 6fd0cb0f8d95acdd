/*
 * Authenticator that adds nothing to requests, with empty identity fields and epoch session dates.
 */
package com.calsania.lucy.authenticator

import com.calsania.lucy.request.Request
import java.util.Date

internal class AuthenticatorNone() : IAuthenticator {
    override var UserId: String = ""

    override var UserToken: String = ""

    override var SessionStart: Date = Date(0)

    override var SessionExpiry: Date = Date(0)

    override fun Authenticate(request: Request) {}
}
