package com.calsania.lucy.client.rpapp.dto

import com.calsania.lucy.route.RoutePath

/**
 * cacheId is the id of the cache the client holds, "0" when it holds none.
 */
@RoutePath(Method = "POST", Uri = "/api/v3/app/cache")
data class RpAppCacheRequest(
    var distribution: String,
    var cacheId: String
)
