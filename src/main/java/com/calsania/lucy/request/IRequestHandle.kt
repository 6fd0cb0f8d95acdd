/*
 * Pairs a request with a response of a caller-chosen type.
 */
package com.calsania.lucy.request

interface IRequestHandle<TResponse>
{
    val request : IRequest
    val response: TResponse
}
