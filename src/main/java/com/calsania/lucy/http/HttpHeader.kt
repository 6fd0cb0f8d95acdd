/*
 * Lists header names in lowercase, the same form GetHttpHeaders produces for response header keys.
 */
package com.calsania.lucy.http

object HttpHeader {
    const val AcceptEncoding = "accept-encoding"
    const val UserAgent = "user-agent"
    const val ContentType = "content-type"

    const val IfModifiedSince = "if-modified-since"
    const val LastModified = "last-modified"

    const val ContentEncoding = "content-encoding"
}
