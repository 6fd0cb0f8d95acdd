/*
 * Holds two lists that callers refill whole with UpdateDefs and UpdateInstances, and builds the
 * redeem request, whose success handler refreshes the instances from the server's reply. Each
 * update clears the list before adding, so the lists mirror the last data given and never
 * accumulate.
 */
package com.calsania.lucy.client.rpoffer

import com.calsania.lucy.client.rpoffer.dto.RpOfferDefDto
import com.calsania.lucy.client.rpoffer.dto.RpOfferInstanceDto
import com.calsania.lucy.client.rpoffer.dto.RpOfferRedeemRequest
import com.calsania.lucy.client.rpoffer.dto.RpOfferRedeemResponse
import com.calsania.lucy.servicerequest.IServiceRequest
import com.calsania.lucy.servicerequest.ServiceRequestFactory

/**
 * Keeps the offer definitions and the user's offer instances as the server last sent them.
 */
class RpOfferClient(private val _requestFactory: ServiceRequestFactory)
{
    /**
     * Private copies: later changes to a list passed to an update do not reach these.
     */
    private val _offerDefs = ArrayList<RpOfferDefDto>()
    private val _offerInstances = ArrayList<RpOfferInstanceDto>()

    public fun UpdateDefs(offerDefs: List<RpOfferDefDto>)
    {
        _offerDefs.clear()
        _offerDefs.addAll(offerDefs)
    }

    public fun UpdateInstances(offerInstances: List<RpOfferInstanceDto>)
    {
        _offerInstances.clear()
        _offerInstances.addAll(offerInstances)
    }

    /**
     * On "Success" the instances are replaced by the ones in the response, when it carries any.
     */
    public fun Redeem(name: String): IServiceRequest<RpOfferRedeemResponse>
    {
        val requestDto = RpOfferRedeemRequest(name = name)
        return _requestFactory.Create<RpOfferRedeemResponse>(RpOfferRedeemResponse::class)
            .WithBody(requestDto)
            .WithSuccessHandler { response ->
                if (response.result == "Success")
                {
                    // A null offerInstances keeps the current list; an empty one clears it.
                    response.offerInstances?.let { UpdateInstances(it) }
                }
            }
    }
}
