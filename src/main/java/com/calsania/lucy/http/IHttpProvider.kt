/*
 * Abstracts one HTTP call that takes headers, a content type and raw body bytes, and reports its
 * result through callbacks.
 */
package com.calsania.lucy.http

interface IHttpProvider {
    fun Call(method: String, 
            url: String,
            headers: Map<String, String>,
            contentType: String,
            content: ByteArray,
            onSuccess: (headers: Map<String, String>, statusCode: Int, byteArray: ByteArray) -> Unit,
            onFailure: (headers: Map<String, String>, statusCode: Int, byteArray: ByteArray) -> Unit)
}
