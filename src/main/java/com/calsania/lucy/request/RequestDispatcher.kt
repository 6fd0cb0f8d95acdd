/*
 * Sends requests one at a time through the HTTP provider, always with JSON content type. Dispatch
 * appends to a queue and starts the request only if the queue was empty. Each completion removes
 * the finished request and starts the new head, so the head of the queue is the request in flight.
 */
package com.calsania.lucy.request

import com.calsania.lucy.http.HttpContentType
import com.calsania.lucy.http.IHttpProvider

class RequestDispatcher
{
    private val _httpProvider: IHttpProvider
    private val _requestQueue: MutableList<Request>

    constructor(_httpProvider: IHttpProvider)
    {
        this._httpProvider = _httpProvider
        this._requestQueue = mutableListOf<Request>()
    }

    private fun Execute(request: Request)
    {
        this._httpProvider.Call(request.method, request.getEndpointUrlWithQueryString(), request.headers, HttpContentType.Json, request.body,
        // Success
        { responseHeaders, statusCode, responseBody -> this@RequestDispatcher.HandleOnSuccess(request, responseHeaders, statusCode, responseBody) },
        // Failure
        { responseHeaders, statusCode, responseBody -> this@RequestDispatcher.HandleOnFailure(request, responseHeaders, statusCode, responseBody) })
    }

    private fun HandleOnFailure(request: Request, responseHeaders: Map<String, String>, statusCode: Int, responseBody: ByteArray)
    {
        try
        {
            request.HandleOnFailure(responseHeaders, statusCode, responseBody)
        }
        finally
        {
            // finally advances the queue even when the request's handler throws, so later requests
            // are not stranded; the success path does the same.
            this.HandleOnRequestCompleted(request)
        }
    }

    private fun HandleOnRequestCompleted(request: Request)
    {
        // Requests are matched by identity, since Request does not override equals; an unknown
        // request leaves the queue untouched.
        if (!this._requestQueue.contains(request))
        {
            return
        }

        this._requestQueue.remove(request)

        if (this._requestQueue.size > 0)
        {
            this.Execute(this._requestQueue.get(0))
        }
    }

    private fun HandleOnSuccess(request: Request, responseHeaders: Map<String, String>, statusCode: Int, responseBody: ByteArray)
    {
        try
        {
            request.HandleOnSuccess(responseHeaders, statusCode, responseBody)
        }
        finally
        {
            this.HandleOnRequestCompleted(request)
        }
    }

    fun Dispatch(request: Request)
    {
        this._requestQueue.add(request)

        if (this._requestQueue.size == 1)
        {
            this.Execute(request)
        }
    }

    fun IsRequestRunning(requestId: Long): Boolean
    {
        // True for a request that is queued or in flight, false once its completion has been
        // handled.
        return this._requestQueue.any{ it.id == requestId }
    }
}
