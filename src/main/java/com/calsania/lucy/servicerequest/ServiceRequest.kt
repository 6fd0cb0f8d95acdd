/*
 * Builds one service call by chaining. WithBody serializes the body to UTF-8 JSON, and the body's
 * route sets the URL and the method. Headers, URI tokens and a query string are collected
 * alongside. Execute copies all of this into a new Request, applies the factory's authenticator,
 * hands the request to the factory's dispatcher and returns a handle. When the request completes,
 * the success path first takes up any new session token. It then treats an empty body or an
 * error-status header as a failure, and only after that parses the JSON and calls the success
 * handlers. Until WithBody runs, the URL and the method stay empty strings.
 */
package com.calsania.lucy.servicerequest

import com.google.gson.Gson
import com.calsania.lucy.authenticator.AuthenticatorLucy
import com.calsania.lucy.request.IRequest
import com.calsania.lucy.request.IRequestHandle
import com.calsania.lucy.request.Request
import com.calsania.lucy.request.RequestHandle
import com.calsania.lucy.route.RouteHelper
import java.io.ByteArrayInputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.nio.charset.StandardCharsets
import java.util.Locale
import kotlin.reflect.KClass

class ServiceRequest<TResponse : Any>(
        private val _factory: ServiceRequestFactory,
        private val _klassResponse: KClass<TResponse>
    ) : IServiceRequest<TResponse> {
    /**
     * A repeated token name overwrites the earlier value.
     */
    private val _uriTokens: MutableMap<String, String> = mutableMapOf()
    private var _queryString: String = ""
    private var _postBody: ByteArray = ByteArray(0)
    private var _url: String = ""
    private var _method: String = ""
    private val _headers: MutableMap<String, String> = mutableMapOf()
    /**
     * Handlers are appended and called in the order they were added; registering none is allowed.
     */
    private var _onSuccessHandlers: MutableList<(TResponse) -> Unit> = mutableListOf()
    private var _onFailureHandlers: MutableList<(request: IRequest, applicationCode: Int, applicationDescription: String) -> Unit> = mutableListOf()

    /**
     * Each Execute sets this to a handle for its own request id. Its running check asks the
     * factory's dispatcher; the request and, once parsed, the response are set on completion.
     */
    private lateinit var _handle: RequestHandle<TResponse>

    /**
     * A missing description header gives an empty description.
     */
    private fun GetErrorDescription(request: IRequest): String {
        return request.responseHeaders.getOrDefault(ServiceRequestHeader.XHttpErrorDescription, "")
    }

    /**
     * A missing reason header gives 0, the same value as ServiceRequestStatus.None; toInt throws
     * NumberFormatException on a non-numeric value.
     */
    private fun GetErrorReason(request: IRequest): Int {
        return request.responseHeaders.getOrDefault(ServiceRequestHeader.XHttpErrorReason, "0").toInt()
    }

    /**
     * A missing status header counts as HTTP 200, so only an explicit non-200 value marks a
     * failure. For example, status "404" with reason "7" sends code 7 to the failure handlers.
     */
    private fun GetErrorStatus(request: IRequest): Int {
        return request.responseHeaders.getOrDefault(ServiceRequestHeader.XHttpErrorStatus, HttpURLConnection.HTTP_OK.toString()).toInt()
    }

    /**
     * Records the request on the handle but never sets a response. The code is either the HTTP
     * status code of a transport failure or an application code from the success path.
     */
    private fun HandleOnFailure(request: IRequest, applicationCode: Int) {
        _handle.request = request
        val applicationDescription = GetErrorDescription(request)
        for (i in 0.._onFailureHandlers.size - 1) {
            _onFailureHandlers[i](request, applicationCode, applicationDescription)
        }
    }

    private fun HandleOnSuccess(request: Request) {
        // Runs before any failure check, so a session token is picked up even when the response is
        // then treated as a failure.
        PreHandleCallSuccess(request.responseHeaders)

        if (request.responseBody.count() == 0) {
            // An empty body fails with -102 before any header or JSON is read.
            return HandleOnFailure(request, ServiceRequestStatus.ClientNullOrEmptyServerResponseError)
        }

        if (GetErrorStatus(request) != HttpURLConnection.HTTP_OK) {
            return HandleOnFailure(request, GetErrorReason(request))
        }

        val gson = Gson()
        val inputStream = ByteArrayInputStream(request.responseBody)
        val inputStreamReader = InputStreamReader(inputStream)
        val deserialized: TResponse
        // Any exception from Gson maps to ClientError (-100), and the finally block closes the
        // reader on both paths.
        try {
            deserialized = gson.fromJson<TResponse>(inputStreamReader, _klassResponse.java)
        } catch (e: Exception) {
            return HandleOnFailure(request, ServiceRequestStatus.ClientError)
        } finally {
            inputStreamReader.close()
        }

        // The request and the response are stored on the handle before the handlers run, so a
        // handler that reads the handle sees them.
        _handle.request = request
        _handle.response = deserialized
        for (i in 0.._onSuccessHandlers.size - 1) {
            _onSuccessHandlers[i](deserialized)
        }
    }

    // A new session token in the response replaces the factory's authenticator.
    private fun PreHandleCallSuccess(responseHeaders: Map<String, String>) {
        val token = responseHeaders.getOrDefault(ServiceRequestHeader.XSessionToken, "")
        if (token.length > 0) {
            val expiry = responseHeaders.getOrDefault(ServiceRequestHeader.XSessionExpiry, "")
            val salt = responseHeaders.getOrDefault(ServiceRequestHeader.XSessionSalt, "")
            // The user id and the user token carry over from the current authenticator. Only the
            // token, salt and expiry come from the headers, and a missing salt or expiry becomes
            // an empty string.
            val userId = _factory.Authenticator.UserId
            val userToken = _factory.Authenticator.UserToken
            _factory.Authenticator = AuthenticatorLucy(userId, token, userToken, salt, expiry)
        }
    }

    override fun Execute(): IRequestHandle<TResponse> {
        val request = Request()
        request.id = _factory.nextId
        // The handle must exist before dispatch because the completion callbacks write into
        // _handle.
        _handle = RequestHandle(request.id) { _factory.dispatcher.IsRequestRunning(it) }
        request.endpointUrl = _url
        request.WithMethod(_method)
        request.WithPostBody(_postBody)
        request.WithSuccessHandler {
            HandleOnSuccess(it)
        }
        request.WithFailureHandler {
            // Transport-level failures pass the request's status code as the application code.
            HandleOnFailure(it, it.statusCode)
        }
        for (uriToken in _uriTokens) {
            request.WithUriToken(uriToken.key, uriToken.value)
        }
        // An empty query string is not added to the request.
        if (_queryString.length > 0) {
            request.WithQueryString(_queryString)
        }
        for (header in _headers) {
            request.WithHeader(header.key, header.value)
        }
        // The authenticator runs after the URL, method, body, tokens, query string and headers are
        // all set, so it acts on the final request.
        _factory.Authenticator.Authenticate(request)
        _factory.dispatcher.Dispatch(request)
        return _handle
    }

    override fun WithBody(body: Any): IServiceRequest<TResponse> {
        // The route derived from the body supplies the method and a URI appended to BaseUri; for
        // example, BaseUri "/api" and route Uri "/items" give "/api/items".
        val routePath = RouteHelper.GetRoutePath(body)
        _url = _factory.BaseUri + routePath.Uri
        _method = routePath.Method
        val gson = Gson()
        val bodyString = gson.toJson(body)
        // Calling WithBody again replaces the URL, the method and the body bytes.
        _postBody = bodyString.toByteArray(StandardCharsets.UTF_8)
        return this
    }

    override fun WithFailureHandler(handler: (request: IRequest, applicationCode: Int, applicationDescription: String) -> Unit): IServiceRequest<TResponse> {
        _onFailureHandlers.add(handler)
        return this
    }

    override fun WithHeader(name: String, value: String): IServiceRequest<TResponse> {
        // Names are lowercased, so a later call with different casing replaces the earlier value.
        // This also lets a caller override the defaults that Create sets.
        _headers[name.lowercase(Locale.getDefault())] = value
        return this
    }

    override fun WithQueryString(queryString: String): IServiceRequest<TResponse> {
        // Replaces any earlier query string rather than appending to it.
        _queryString = queryString
        return this
    }

    override fun WithSuccessHandler(handler: (TResponse) -> Unit): IServiceRequest<TResponse> {
        _onSuccessHandlers.add(handler)
        return this
    }

    override fun WithUriToken(token: String, value: String): IServiceRequest<TResponse> {
        _uriTokens[token] = value
        return this
    }
}
