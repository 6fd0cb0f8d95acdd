/*
 * Names the JSON media type for use as a request content type.
 */
package com.calsania.lucy.http

object HttpContentType {
    const val Json: String = "application/json"
}
