/*
 * Exposes a read-only view of an outgoing request and its response outcome, status, headers and
 * body.
 */
package com.calsania.lucy.request

interface IRequest
{
    val id: Long
    val statusCode: Int

    val method: String
    val endpointUrl: String
    val queryString: String
    val headers: Map<String, String>
    val body: ByteArray

    val outcome: RequestOutcome

    val responseHeaders: Map<String, String>

    val responseBody: ByteArray
}
