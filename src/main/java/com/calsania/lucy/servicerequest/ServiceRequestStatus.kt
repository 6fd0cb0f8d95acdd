/*
 * Application codes passed to failure handlers; the negative values mark failures detected by the
 * client.
 */
package com.calsania.lucy.servicerequest

object ServiceRequestStatus {
    const val None = 0
    const val ClientError = -100
    const val ClientNullOrEmptyServerResponseError = -102
    const val ClientUnknownError = -101
}
