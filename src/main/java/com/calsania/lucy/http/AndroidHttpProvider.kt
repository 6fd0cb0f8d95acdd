package com.calsania.lucy.http

import android.util.Log
import com.google.api.client.http.c_2
import com.google.api.client.http.j
import com.google.api.client.http.k
import com.google.api.client.http.n
import com.google.api.client.http.p
import com.google.api.client.http.t
import com.google.api.client.http.y.e_2
import java.io.IOException
import java.net.URI
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AndroidHttpProvider : IHttpProvider {
    private val _transport: e_2 = e_2()

    private val _requestFactory: n = _transport.b()

    /**
     * Keys are lowercased with the default locale, so a later key that lowercases to the same text
     * overwrites the earlier one. Null and empty values are dropped.
     */
    private fun GetHttpHeaders(httpHeaders: j): Map<String, String> {
        val headers = mutableMapOf<String, String>()
        for (key in httpHeaders.keys) {
            val value = httpHeaders.a(key) ?: ""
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
        // Callbacks run on the main dispatcher; only the blocking steps switch to IO.
        CoroutineScope(Dispatchers.Main).launch {
            // Only POST carries content; other methods send no body and ignore content and
            // contentType.
            var body: c_2? = when (method) {
                "POST" -> c_2(contentType, content)
                else -> null
            }

            if (body != null) {
                body.a(contentType)
            }


            //Create Request
            val request = _requestFactory.a(method, com.google.api.client.http.e_2(URI(url)), body).apply {
                // Handlers that never retry on I/O errors or unsuccessful responses
                a(k { _, _ -> false })
                a(t { _, _, _ -> false })
                b(0)
                a(5000)
                a(false)
            }

            //Add Headers
            for (key in headers) {
                request.d().b(key.key, key.value)
            }

            var response: p? = withContext(Dispatchers.IO) {
                //NOTE: Try to avoid any call block the IO thread
                try {
                    request.a()
                } catch (ex: IOException) {
                    Log.e("[APP]", (ex.message ?: ""))
                    null
                }
            }

            if (response == null) {
                // -100 is outside the HTTP status range, which marks that no response arrived.
                onFailure(mapOf(), -100, ByteArray(0))
            } else if (!response.i()) {
                // A non-success response still reports its headers and status, but with an empty
                // body.
                onFailure(GetHttpHeaders(response.d()), response.f(), ByteArray(0))
            } else {
                var stuff: ByteArray? = withContext(Dispatchers.IO) {
                    //NOTE: Try to avoid any block the IO thread
                    try {
                        response.b().readBytes()
                    } catch (ex: Exception) {
                        Log.e("[APP]", (ex.message ?: ""))
                        null
                    }
                }

                if (stuff == null) {
                    // A failed body read is reported like a missing response, with no headers.
                    onFailure(mapOf(), -100, ByteArray(0))
                } else {
                    response.b().close()

                    onSuccess(GetHttpHeaders(response.d()), response.f(), stuff)
                }
            }

            // Runs after whichever callback fired; an IOException here is swallowed.
            withContext(Dispatchers.IO) {
                try {
                    response?.a()
                } catch (ignore: java.io.IOException) {
                }
            }
        }
    }
}
