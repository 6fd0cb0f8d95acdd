/*
 * Collects tag ids across a set of categories from the catalogue cache; duplicates collapse, and
 * unknown category ids add nothing.
 */
package com.calsania.rooplay.util

import com.calsania.lucy.client.rpapp.RpAppCache

object TagSets {
    /**
     * The ids of the tags grouped under any of these categories.
     */
    fun tagIdsFor(cache: RpAppCache, categoryIds: Set<String>): Set<String> =
        cache.GetCategories()
            .filter { categoryIds.contains(it.id) }
            .flatMap { it.tagIds }
            .toSet()
}
