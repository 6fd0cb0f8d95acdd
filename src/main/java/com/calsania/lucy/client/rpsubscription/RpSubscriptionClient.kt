/*
 * Builds service requests for subscribing, verifying and revoking a subscription, and caches
 * whether the user is subscribed. Each method packs its arguments into a request DTO, asks the
 * injected factory for a request typed to its response class, attaches the body and a success
 * handler, and returns that request. The handlers copy the response's isSubscribed into the cached
 * flag only when the result string is accepted. A fresh value therefore appears only after a
 * returned request has succeeded.
 */
package com.calsania.lucy.client.rpsubscription

import com.calsania.lucy.client.rpsubscription.dto.RpSubscriptionRevokeRequest
import com.calsania.lucy.client.rpsubscription.dto.RpSubscriptionRevokeResponse
import com.calsania.lucy.client.rpsubscription.dto.RpSubscriptionSubscribeRequest
import com.calsania.lucy.client.rpsubscription.dto.RpSubscriptionSubscribeResponse
import com.calsania.lucy.servicerequest.IServiceRequest
import com.calsania.lucy.servicerequest.ServiceRequestFactory

class RpSubscriptionClient(
    private val _requestFactory: ServiceRequestFactory
) {
    /**
     * Only changed through isSubscribed, which the success handlers below also write.
     */
    private var _isSubscribed : Boolean = false

    var isSubscribed : Boolean
        get() = _isSubscribed
        set(value) {
            _isSubscribed = value
        }

    /**
     * Java-style getter that returns the same cached flag as isSubscribed.
     */
    fun getIsSubscribed(): Boolean = isSubscribed

    fun Subscribe(provider: String, productId: String, token: String) : IServiceRequest<RpSubscriptionSubscribeResponse> {
        // Purchase path: the signature and data slots are left null, and only the product id and
        // token are filled.
        val request = RpSubscriptionSubscribeRequest(
            provider,
            null,
            null,
            productId,
            token
        )

        return this._requestFactory
            .Create<RpSubscriptionSubscribeResponse>(RpSubscriptionSubscribeResponse::class)
            .WithBody(request)
            .WithSuccessHandler {
                // Either "Success" or "Ok" counts as accepted; any other result keeps the previous
                // flag, even when it.isSubscribed differs.
                if (it.result == "Success" || it.result == "Ok") {
                    isSubscribed = it.isSubscribed
                }
            }
    }

    fun Verify(provider: String, signature: String, data: String) : IServiceRequest<RpSubscriptionSubscribeResponse> {
        // Verification path mirrors Subscribe with the same accepted results, but fills signature
        // and data and leaves product id and token null.
        val request = RpSubscriptionSubscribeRequest(
            provider,
            signature,
            data,
            null,
            null
        )

        return this._requestFactory
            .Create<RpSubscriptionSubscribeResponse>(RpSubscriptionSubscribeResponse::class)
            .WithBody(request)
            .WithSuccessHandler {
                if (it.result == "Success" || it.result == "Ok") {
                    isSubscribed = it.isSubscribed
                }
            }
    }

    /**
     * productId and token default to null, so a revoke can name only the provider.
     */
    fun Revoke(provider: String, productId: String? = null, token: String? = null) : IServiceRequest<RpSubscriptionRevokeResponse> {
        val request = RpSubscriptionRevokeRequest(
            provider,
            productId,
            token
        )

        return this._requestFactory
            .Create<RpSubscriptionRevokeResponse>(RpSubscriptionRevokeResponse::class)
            .WithBody(request)
            .WithSuccessHandler {
                // Unlike Subscribe and Verify, only "Success" is accepted; an "Ok" result leaves
                // isSubscribed unchanged.
                if (it.result == "Success") {
                    isSubscribed = it.isSubscribed
                }
            }
    }
}
