/*
 * Builds the healthcheck request and keeps its outcome. Check sends clientType and clientVersion
 * in the body and repeats them with userId in the query string. A success stores the response in
 * Healthcheck and passes its loginSalt to the account client for that userId. A failure resets
 * Healthcheck to null.
 */
package com.calsania.lucy.client.healthcheck

import com.calsania.lucy.client.account.IAccountClient
import com.calsania.lucy.client.healthcheck.dto.HealthcheckRequest
import com.calsania.lucy.client.healthcheck.dto.HealthcheckResponse
import com.calsania.lucy.servicerequest.IServiceRequest
import com.calsania.lucy.servicerequest.IServiceRequestFactory

class HealthcheckClient(
    private val _requestFactory: IServiceRequestFactory,
    private val _accountClient: IAccountClient
) : IHealthcheckClient {

    override fun Check(clientType: String, clientVersion: Int, userId: String): IServiceRequest<HealthcheckResponse> =
        _requestFactory.Create(HealthcheckResponse::class)
            .WithBody(HealthcheckRequest(clientType, clientVersion))
            .WithQueryString("clientType=$clientType&clientVersion=$clientVersion&salt_userid=$userId")
            .WithSuccessHandler {
                Healthcheck = it
                // With the interface default, userId is an empty string, and the salt is still
                // forwarded under that key.
                _accountClient.UpdateUserSalt(userId, it.loginSalt)
            }
            .WithFailureHandler { _, _, _ ->
                Healthcheck = null
            }

    override var Healthcheck: HealthcheckResponse? = null
}
