package com.calsania.lucy.client.rpapp.dto

/**
 * The whole app catalogue as one value; cacheId names this version, so a client that sends it back
 * gets no cache in reply until the catalogue changes. freeAppIds lists the apps playable without a
 * subscription.
 */
data class RpAppCacheDto(
    var cacheId: String,
    var distribution: String,
    var apps: List<RpAppDto>,
    var categories: List<RpAppCategoryDto>,
    var tags: List<RpAppTagDto>,
    var freeAppIds: List<String>
)
