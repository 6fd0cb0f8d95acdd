/*
 * Wraps one catalogue snapshot with lookups by id for apps, categories and tags, which the
 * constructor builds from the snapshot's lists, plus a set of free app ids. Whole-list getters
 * return the snapshot's own lists, and filtered getters walk those lists, so results follow
 * catalogue order. Nothing changes after construction.
 */
package com.calsania.lucy.client.rpapp

import com.calsania.lucy.client.rpapp.dto.RpAppCacheDto
import com.calsania.lucy.client.rpapp.dto.RpAppCategoryDto
import com.calsania.lucy.client.rpapp.dto.RpAppDto
import com.calsania.lucy.client.rpapp.dto.RpAppTagDto

import java.util.LinkedHashMap

/**
 * Read-only lookups over one RpAppCacheDto, indexed once when built. Lists keep the cache's order,
 * and ids that name nothing in the cache are skipped.
 */
class RpAppCache(private val _dto: RpAppCacheDto)
{
    /**
     * Insertion-ordered; when two entries share an id, the later one wins the lookup, while the
     * list getters still return both.
     */
    private val _appsById = LinkedHashMap<String, RpAppDto>()
    private val _categoriesById = LinkedHashMap<String, RpAppCategoryDto>()
    private val _tagsById = LinkedHashMap<String, RpAppTagDto>()
    private val _freeAppIds = HashSet<String>(_dto.freeAppIds)

    init
    {
        _dto.apps.forEach { _appsById[it.id] = it }
        _dto.categories.forEach { _categoriesById[it.id] = it }
        _dto.tags.forEach { _tagsById[it.id] = it }
    }

    public fun GetAppById(appId: String): RpAppDto? = _appsById[appId]

    /**
     * Every app, in the cache's order (the Play tab's grid).
     */
    public fun GetApps(): List<RpAppDto> = _dto.apps

    /**
     * Tag names are matched exactly; no tag of that name gives an empty list.
     */
    public fun GetAppsByTagName(tagName: String): List<RpAppDto>
    {
        // Several tags may share a name, so all their ids are collected; "Puzzle" matching tags t1
        // and t3 keeps apps tagged with either.
        val tagIds = _dto.tags.filter { it.name == tagName }.map { it.id }.toSet()
        return _dto.apps.filter { app -> app.tagIds.any { tagIds.contains(it) } }
    }

    public fun GetCategories(): List<RpAppCategoryDto> = _dto.categories

    public fun GetCategoriesByAppId(appId: String): List<RpAppCategoryDto>
        = GetAppById(appId)?.categoryIds?.mapNotNull { _categoriesById[it] } ?: listOf()

    public fun GetCategoryById(categoryId: String): RpAppCategoryDto? = _categoriesById[categoryId]

    public fun GetTagById(tagId: String): RpAppTagDto? = _tagsById[tagId]

    public fun GetTagIdsByAppId(appId: String): List<String> = GetAppById(appId)?.tagIds ?: listOf()

    /**
     * Only set membership is tested, so an id listed as free counts as free even if no app in the
     * catalogue has it.
     */
    public fun IsAppFree(appId: String): Boolean = _freeAppIds.contains(appId)
}
