/*
 * Creates a service request whose response is parsed into the given class.
 */
package com.calsania.lucy.servicerequest

import kotlin.reflect.KClass

interface IServiceRequestFactory {
    fun <TResponse : Any> Create(klassResponse: KClass<TResponse>): IServiceRequest<TResponse>
}
