/*
 * Names the HTTP headers used by service calls, all in lowercase to match
 * ServiceRequest.WithHeader, which lowercases names. The client type, version and error-muting
 * headers are set on each request the factory creates. The error headers carry the status, reason
 * and description of an application failure, and the session headers carry a new token, salt and
 * expiry.
 */
package com.calsania.lucy.servicerequest

object ServiceRequestHeader {
    const val XAccountSecret = "x-account-secret"
    const val XChecksum = "x-checksum"
    const val XClientType = "x-client-type"
    const val XClientVersion = "x-client-version"
    const val XExtAuthProvider = "x-auth-provider"
    const val XExtAuthToken = "x-auth-token"
    const val XExtAuthUserId = "x-auth-uid"
    const val XHttpErrorDescription = "x-http-error-description"
    const val XHttpErrorReason = "x-http-error-reason"
    const val XHttpErrorStatus = "x-http-error-status"
    const val XHttpErrorsMute = "x-http-errors-mute"
    const val XHttpMethodOverride = "x-http-method-override"
    const val XRenewSessionToken = "x-session-renew-token"
    const val XRenewSessionUserId = "x-session-renew-uid"
    const val XServerVersion = "x-server-version"
    const val XSessionExpiry = "x-session-expiry"
    const val XSessionSalt = "x-session-salt"
    const val XSessionToken = "x-session-token"
}
