/*
 * The contract for building one service call by chaining. Each With method returns the builder, so
 * calls can be chained. Execute sends the call and returns a handle. Success handlers receive the
 * parsed TResponse. Failure handlers receive the request, an application code and a description.
 */
package com.calsania.lucy.servicerequest

import com.calsania.lucy.request.IRequest
import com.calsania.lucy.request.IRequestHandle

interface IServiceRequest<TResponse> {
    fun Execute(): IRequestHandle<TResponse>
    fun WithBody(body: Any): IServiceRequest<TResponse>
    fun WithFailureHandler(handler: (request: IRequest, applicationCode: Int, applicationDescription: String) -> Unit): IServiceRequest<TResponse>
    fun WithHeader(name: String, value: String): IServiceRequest<TResponse>
    fun WithQueryString(queryString: String): IServiceRequest<TResponse>
    fun WithSuccessHandler(handler: (TResponse) -> Unit): IServiceRequest<TResponse>
    fun WithUriToken(token: String, value: String): IServiceRequest<TResponse>
}
