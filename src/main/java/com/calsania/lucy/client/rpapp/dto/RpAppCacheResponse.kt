package com.calsania.lucy.client.rpapp.dto

/**
 * cache is null when the client's cacheId is already current.
 */
data class RpAppCacheResponse(
    var result: String,
    var cache: RpAppCacheDto?
)
