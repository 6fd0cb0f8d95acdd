/*
 * Holds the state shared by every service request it creates: one dispatcher over the given HTTP
 * provider, a request-id counter, the base URI, the client identity settings and the current
 * authenticator. Create binds a new ServiceRequest to this factory and presets the client type,
 * client version and error-muting headers from the current property values. Changing those
 * properties therefore affects only requests created afterwards. A ServiceRequest reads BaseUri in
 * WithBody and Authenticator in Execute, and it may replace Authenticator when a response carries
 * a new session token.
 */
package com.calsania.lucy.servicerequest

import com.calsania.lucy.authenticator.AuthenticatorLucy
import com.calsania.lucy.authenticator.AuthenticatorNone
import com.calsania.lucy.authenticator.IAuthenticator
import com.calsania.lucy.http.IHttpProvider
import com.calsania.lucy.request.RequestDispatcher
import kotlin.reflect.KClass

class ServiceRequestFactory(private val _httpProvider: IHttpProvider) : IServiceRequestFactory {
    /**
     * nextId returns the current value and then increments it, so ids run 0, 1, 2 and so on.
     */
    private var _currentRequestId = 0L
    private val _dispatcher = RequestDispatcher(_httpProvider)
    private val _defaultHeaders = mutableMapOf<String, String>()
    var ClientVersion: Int = 0
    var IsMutingErrors: Boolean = false
    var BaseUri: String = ""
    var ClientType: String = ""

    /**
     * Starts as AuthenticatorNone and is replaced only by assignment, including from a
     * ServiceRequest that receives a session token.
     */
    var Authenticator: IAuthenticator = AuthenticatorNone()

    val httpProvider: IHttpProvider
        get() = _httpProvider
    val dispatcher: RequestDispatcher
        get() = _dispatcher
    val nextId: Long
        get() = _currentRequestId++

    private fun PreHandleCallSuccess(responseHeaders: Map<String, String>) {
        val token = responseHeaders.getOrDefault(ServiceRequestHeader.XSessionToken, "")
        if (token.length > 0) {
            val expiry = responseHeaders.getOrDefault(ServiceRequestHeader.XSessionExpiry, "")
            val salt = responseHeaders.getOrDefault(ServiceRequestHeader.XSessionSalt, "")
            val userId = Authenticator.UserId
            val userToken = Authenticator.UserToken
            Authenticator = AuthenticatorLucy(userId, token, userToken, salt, expiry)
        }
    }

    override fun <TResponse : Any> Create(klassResponse: KClass<TResponse>): IServiceRequest<TResponse> {
        return ServiceRequest(this, klassResponse)
            .WithHeader(ServiceRequestHeader.XClientType, ClientType)
            .WithHeader(ServiceRequestHeader.XClientVersion, ClientVersion.toString())
            .WithHeader(ServiceRequestHeader.XHttpErrorsMute, if (IsMutingErrors) "true" else "false")
    }
}
