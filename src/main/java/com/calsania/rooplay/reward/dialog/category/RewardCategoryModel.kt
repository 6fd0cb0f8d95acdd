/*
 * Holds the data for one category row in the reward dialog, and equality is based on all five
 * fields. equals compares progress with Float.compareTo, which agrees with Float.hashCode: for
 * example, NaN equals NaN, and 0.0f differs from -0.0f. Because the fields are var, changing one
 * changes the hash code.
 */
package com.calsania.rooplay.reward.dialog.category

class RewardCategoryModel(
    var id: String,
    var displayName: String,
    var progress: Float,
    var iconNormal: Int,
    var starCount: Int,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RewardCategoryModel) return false
        return id == other.id &&
                displayName == other.displayName &&
                progress.compareTo(other.progress) == 0 &&
                iconNormal == other.iconNormal &&
                starCount == other.starCount
    }

    override fun hashCode(): Int {
        // Each field is folded in with the usual multiply-by-31 step, in the same order that
        // equals compares them.
        var result = id.hashCode()
        result = 31 * result + displayName.hashCode()
        result = 31 * result + progress.hashCode()
        result = 31 * result + iconNormal
        result = 31 * result + starCount
        return result
    }

    override fun toString(): String {
        return "RewardCategoryModel(id=$id, displayName=$displayName, progress=$progress, iconNormal=$iconNormal, starCount=$starCount)"
    }
}
