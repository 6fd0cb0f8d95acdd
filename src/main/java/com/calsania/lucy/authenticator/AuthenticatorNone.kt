package com.calsania.lucy.authenticator

import com.calsania.lucy.request.Request
import java.util.Date

internal class AuthenticatorNone() : IAuthenticator {
    override var UserId: String = ""
        get() = field

    override var UserToken: String = ""
        get() = field

    override var SessionStart: Date = Date(0)
        get() = field

    override var SessionExpiry: Date = Date(0)
        get() = field

    /**
     * Adds no headers, so the request is sent unchanged.
     */
    override fun Authenticate(request: Request) {}
}
