package com.calsania.lucy.client.rpmessage

import com.calsania.lucy.servicerequest.ServiceRequestFactory

/**
 * Held by RooplayOnlineManager beside the other clients; no message calls are made yet.
 */
class RpMessageClient(private val _requestFactory: ServiceRequestFactory)
