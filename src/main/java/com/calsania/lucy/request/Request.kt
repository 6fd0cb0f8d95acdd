/*
 * Describes one HTTP call, configured through chained With methods that each mutate and return the
 * same instance. On completion, HandleOnSuccess or HandleOnFailure stores the status, headers and
 * body and sets the outcome. Only after that does it invoke the matching handler, so the handler
 * sees a finished request.
 */
package com.calsania.lucy.request

import java.util.Locale

class Request : IRequest
{
    override var id: Long = 0L

    override var statusCode: Int = 0
    // Both callbacks are optional; without one, completion still records the result.
    private var _onFailure: ((Request) -> Unit)? = null
    private var _onSuccess: ((Request) -> Unit)? = null

    override var method: String = "GET"
    override var endpointUrl: String = ""

    override var queryString: String = ""
    override var headers   : MutableMap<String, String> = mutableMapOf<String, String>()
    override var body      : ByteArray = byteArrayOf()

    override var outcome: RequestOutcome = RequestOutcome.None
    override var responseHeaders   : MutableMap<String, String> = mutableMapOf()
    override var responseBody      : ByteArray = byteArrayOf()

    private fun HandleOnComplete(outcome: RequestOutcome, statusCode: Int, responseHeaders: Map<String, String>, responseBody: ByteArray)
    {
        this.outcome = outcome
        this.statusCode = statusCode

        this.responseBody = responseBody
        // Clearing and refilling reuses the existing map object instead of replacing it.
        this.responseHeaders.clear()
        this.responseHeaders.putAll(responseHeaders)
    }

    fun HandleOnFailure(responseHeaders: Map<String, String>, statusCode: Int, responseBody: ByteArray)
    {
        this.HandleOnComplete(RequestOutcome.Failure, statusCode, responseHeaders, responseBody)

        this._onFailure?.invoke(this)
    }

    fun HandleOnSuccess(responseHeaders: Map<String, String>, statusCode: Int, responseBody: ByteArray)
    {
        this.HandleOnComplete(RequestOutcome.Success, statusCode, responseHeaders, responseBody)

        this._onSuccess?.invoke(this)
    }

    fun WithFailureHandler(handler: (Request) -> Unit): Request
    {
        this._onFailure = handler
        return this
    }

    fun WithHeader(name: String, value: String): Request
    {
        // Names are lowercased with the default locale, so "Content-Type" and "content-type" share
        // one key and the later value wins.
        this.headers.put(name.lowercase(Locale.getDefault()), value)
        return this
    }

    fun WithMethod(method: String): Request
    {
        this.method = method
        return this
    }

    fun WithPostBody(body: ByteArray): Request
    {
        this.body = body
        return this
    }

    fun WithQueryString(queryString: String): Request
    {
        this.queryString = queryString
        return this
    }

    fun WithSuccessHandler(handler: (Request) -> Unit): Request
    {
        this._onSuccess = handler
        return this
    }

    fun WithUriToken(token: String, value: Any): Request
    {
        // Replaces every occurrence of token, so endpointUrl must already be set: "/users/{id}"
        // with "{id}" and 42 gives "/users/42", and an absent token changes nothing.
        this.endpointUrl = this.endpointUrl.replace(token, "${value}")
        return this
    }

    fun getEndpointUrlWithQueryString(): String
    {
        // queryString is appended after a "?" as given, so a leading "?" in it would be doubled;
        // an empty string adds nothing.
        return if (this.queryString.length > 0)
        {
            this.endpointUrl + "?" + this.queryString
        } else {
            this.endpointUrl
        }
    }
}
