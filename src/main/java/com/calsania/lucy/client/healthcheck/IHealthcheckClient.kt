/*
 * Contract for running a healthcheck and exposing the last response.
 */
package com.calsania.lucy.client.healthcheck

import com.calsania.lucy.client.healthcheck.dto.HealthcheckResponse
import com.calsania.lucy.servicerequest.IServiceRequest

interface IHealthcheckClient {
    /**
     * Callers may omit userId, which then defaults to an empty string.
     */
    fun Check(clientType: String, clientVersion: Int, userId: String = ""): IServiceRequest<HealthcheckResponse>
    var Healthcheck: HealthcheckResponse?
}
