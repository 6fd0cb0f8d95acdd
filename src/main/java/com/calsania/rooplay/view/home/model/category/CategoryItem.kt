package com.calsania.rooplay.view.home.model.category

/**
 * progress is the fraction of the current level, 0 to 1; icon and iconCompleted are drawable
 * resource ids.
 */
data class CategoryItem(
    val categoryId: String,
    val title: String,
    val progress: Float,
    val level: Int,
    val icon: Int,
    val iconCompleted: Int,
    val selected: Boolean
)
