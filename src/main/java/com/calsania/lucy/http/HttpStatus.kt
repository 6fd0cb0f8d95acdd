/*
 * Names standard HTTP status codes as Int constants for comparing with callback status codes; the
 * -100 used for transport failures has no entry here.
 */
package com.calsania.lucy.http

object HttpStatus {
    const val Ok: Int = 200

    const val Created: Int = 201

    const val BadRequest: Int = 400

    const val Unauthorized: Int = 401

    const val Forbidden: Int = 403

    const val NotFound: Int = 404

    const val MethodNotAllowed: Int = 405;

    const val RequestTimeout: Int = 408

    const val NotAcceptable: Int = 406

    const val Gone: Int = 410;

    const val ServerInternalError: Int = 500

    const val ServerNotImplemented: Int = 501

    const val ServerBadGateway: Int = 502;

    const val ServerServiceUnavailable: Int = 503;

    const val ServerGatewayTimeout: Int = 504
}
