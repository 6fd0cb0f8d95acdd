/*
 * Performs one HTTP request per call with the Google HTTP client over java.net. Each call launches
 * a coroutine on the main dispatcher, which builds the request, executes it and reads the body on
 * the IO dispatcher, and then reports the result through one of the two callbacks on the main
 * thread. The callbacks receive response headers flattened by GetHttpHeaders. One transport and
 * request factory are shared by all calls on an instance.
 */
package com.calsania.lucy.http

import android.util.Log
import com.google.api.client.http.ByteArrayContent
import com.google.api.client.http.GenericUrl
import com.google.api.client.http.HttpHeaders
import com.google.api.client.http.HttpIOExceptionHandler
import com.google.api.client.http.HttpRequestFactory
import com.google.api.client.http.HttpResponse
import com.google.api.client.http.HttpUnsuccessfulResponseHandler
import com.google.api.client.http.javanet.NetHttpTransport
import java.io.IOException
import java.net.URI
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AndroidHttpProvider : IHttpProvider {
    private val _transport: NetHttpTransport = NetHttpTransport()

    private val _requestFactory: HttpRequestFactory = _transport.createRequestFactory()

    /**
     * Keeps only the first value of each header and lowercases its key with the default locale, so
     * Content-Type: application/json becomes content-type -> application/json; a header whose
     * first value is missing or empty is dropped.
     */
    private fun GetHttpHeaders(httpHeaders: HttpHeaders): Map<String, String> {
        val headers = mutableMapOf<String, String>()
        for (key in httpHeaders.keys) {
            val value = httpHeaders.getFirstHeaderStringValue(key) ?: ""
            if (value.isNotEmpty()) {
                headers[key.lowercase(Locale.getDefault())] = value
            }
        }
        return headers
    }

    override fun Call(
        method: String,
        url: String,
        headers: Map<String, String>,
        contentType: String,
        content: ByteArray,
        onSuccess: (Map<String, String>, Int, ByteArray) -> Unit,
        onFailure: (Map<String, String>, Int, ByteArray) -> Unit
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            // Only POST and PUT carry content; other methods send no body and ignore content and
            // contentType.
            var body: ByteArrayContent? = when (method) {
                "POST", "PUT" -> ByteArrayContent(contentType, content)
                else -> null
            }

            if (body != null) {
                body.setType(contentType)
            }


            //Create Request
            val request = _requestFactory.buildRequest(method, GenericUrl(URI(url)), body).apply {
                // Handlers that never retry on I/O errors or unsuccessful responses
                setIOExceptionHandler(HttpIOExceptionHandler { _, _ -> false })
                setUnsuccessfulResponseHandler(HttpUnsuccessfulResponseHandler { _, _, _ -> false })
                // No retries, and a 5000 ms connect timeout; the read timeout keeps the library
                // default.
                setNumberOfRetries(0)
                setConnectTimeout(5000)
                // With this off, a non-2xx response is returned instead of thrown, so it reaches
                // the status check below.
                setThrowExceptionOnExecuteError(false)
            }

            //Add Headers
            for (header in headers) {
                // Each caller header replaces any value already stored under the same key.
                request.getHeaders().set(header.key, header.value)
            }

            var response: HttpResponse? = withContext(Dispatchers.IO) {
                //NOTE: Try to avoid any call block the IO thread
                try {
                    request.execute()
                } catch (ex: IOException) {
                    Log.e("[APP]", (ex.message ?: ""))
                    null
                }
            }

            // -100 marks a transport failure with no response, reported with empty headers and an
            // empty body.
            if (response == null) {
                onFailure(mapOf(), -100, ByteArray(0))
            } else if (!response.isSuccessStatusCode()) {
                // Error responses pass their status and headers, but their body is never read and
                // an empty array is passed.
                onFailure(GetHttpHeaders(response.getHeaders()), response.getStatusCode(), ByteArray(0))
            } else {
                var responseBody: ByteArray? = withContext(Dispatchers.IO) {
                    //NOTE: Try to avoid any block the IO thread
                    try {
                        // Reads the whole body into memory; a read failure is reported like a
                        // missing response, with -100 and no headers.
                        response.getContent().readBytes()
                    } catch (ex: Exception) {
                        Log.e("[APP]", (ex.message ?: ""))
                        null
                    }
                }

                if (responseBody == null) {
                    onFailure(mapOf(), -100, ByteArray(0))
                } else {
                    response.getContent().close()

                    onSuccess(GetHttpHeaders(response.getHeaders()), response.getStatusCode(), responseBody)
                }
            }

            // Disconnect runs after every outcome, once the callback has returned; an IOException
            // from it is ignored.
            withContext(Dispatchers.IO) {
                try {
                    response?.disconnect()
                } catch (ignore: java.io.IOException) {
                }
            }
        }
    }
}
