/*
 * Authenticates requests for an identity held by an outside provider by setting three headers from
 * the provider name, user id and token given at construction.
 */
package com.calsania.lucy.authenticator

import com.calsania.lucy.request.Request
import java.util.Date

internal class AuthenticatorExternal(externalAuthProvider: String, userId: String, token: String) :
        IAuthenticator {
    override var UserId: String = userId

    override var UserToken: String = token

    /**
     * No session is tracked here, so both dates stay at the epoch.
     */
    override var SessionStart: Date = Date(0)

    override var SessionExpiry: Date = Date(0)

    var ExternalAuthProvider: String = externalAuthProvider

    override fun Authenticate(request: Request) {
        request
                .WithHeader("x-auth-provider", ExternalAuthProvider)
                .WithHeader("x-auth-uid", UserId)
                .WithHeader("x-auth-token", UserToken)
    }
}
