package com.calsania.lucy.client.rpapp.dto

/**
 * tagIds are the tags grouped under this category.
 */
data class RpAppCategoryDto(
    var id: String,
    var name: String,
    var tagIds: List<String>
)
