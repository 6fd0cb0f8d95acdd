/*
 * Holds experience totals and the current level for one app category.
 */
package com.calsania.lucy.client.rpuser.dto

data class RpUserProfileProgressAppCategoryDto(
    var categoryId: String,
    var xpRemainder: Int,
    var xpTotal: Int,
    var xpToNextLevel: Int,
    var level: Int
)
