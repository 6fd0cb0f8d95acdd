/*
 * Keeps the current catalogue and builds the request that fetches it. The request's success
 * handler swaps in a new RpAppCache whenever the response carries one, so readers of cache always
 * see one whole snapshot, old or new.
 */
package com.calsania.lucy.client.rpapp

import com.calsania.lucy.client.rpapp.dto.RpAppCacheDto
import com.calsania.lucy.client.rpapp.dto.RpAppCacheRequest
import com.calsania.lucy.client.rpapp.dto.RpAppCacheResponse
import com.calsania.lucy.client.rpapp.dto.RpAppCategoryDto
import com.calsania.lucy.servicerequest.IServiceRequest
import com.calsania.lucy.servicerequest.ServiceRequestFactory

/**
 * Holds the app catalogue. cache starts empty and is replaced whole by UpdateCache or by a
 * GetApps response that carries a new cache.
 */
class RpAppClient(private val _requestFactory: ServiceRequestFactory)
{
    /**
     * Empty ids and lists, so lookups answer null or empty before the first fetch instead of
     * failing.
     */
    public var cache: RpAppCache = RpAppCache(RpAppCacheDto("", "", listOf(), listOf(), listOf(), listOf()))
        private set

    /**
     * Stands in for a category id the cache does not know.
     */
    public val categoryDefault = RpAppCategoryDto(id = "0", name = "General", tagIds = listOf())

    public fun UpdateCache(cacheDto: RpAppCacheDto)
    {
        // Builds every index anew from the dto; the previous RpAppCache is dropped, not merged.
        cache = RpAppCache(cacheDto)
    }

    /**
     * A response without a cache leaves the current one in place.
     */
    public fun GetApps(distribution: String, cacheId: String): IServiceRequest<RpAppCacheResponse>
    {
        val requestDto = RpAppCacheRequest(distribution = distribution, cacheId = cacheId)
        return _requestFactory.Create<RpAppCacheResponse>(RpAppCacheResponse::class)
            .WithBody(requestDto)
            .WithSuccessHandler { response ->
                response.cache?.let { UpdateCache(it) }
            }
    }
}
