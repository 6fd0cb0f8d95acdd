/*
 * Derives drawable names for catalogue items and profile visuals from names or ids; one helper
 * also resolves a star's name to its id through AppContainer. For example, "Early Reading!"
 * becomes "early_reading": it is lowercased, the space and the "!" each become "_", then the
 * trailing "_" is trimmed.
 */
package com.calsania.rooplay.util

import com.calsania.lucy.client.rpapp.dto.RpAppCategoryDto
import com.calsania.lucy.client.rpapp.dto.RpAppTagDto
import com.calsania.lucy.client.rpuser.dto.RpUserAvatarDefDto
import com.calsania.rooplay.core.AppContainer
import java.util.Locale

// Drawable names for catalogue items, looked up at run time with AppSession.getResourceId. Names
// come from the item's name or id, lowercased, with every run of other characters turned into "_".

private fun resourcePart(text: String): String =
    text.lowercase(Locale.ROOT).replace(Regex("[^a-z0-9]+"), "_").trim('_')

/**
 * The icon of the category with this name: "Math" gives "icon_category_math".
 */
fun toResourceName(name: String): String = "icon_category_" + resourcePart(name)

/**
 * The completed variant adds "_completed".
 */
fun categoryIcon(category: RpAppCategoryDto, completed: Boolean = false): String =
    toResourceName(category.name) + if (completed) "_completed" else ""

/**
 * "Puzzle" gives "icon_tag_puzzle"; the coloured variant adds "_color".
 */
fun tagIconName(tag: RpAppTagDto, colored: Boolean = false): String =
    "icon_tag_" + resourcePart(tag.name) + if (colored) "_color" else ""

/**
 * Star id "2" gives "icon_star_2".
 */
val String.starIconName: String
    get() = "icon_star_" + resourcePart(this)

/**
 * Needs AppContainer.Init to have run, since it reads appSession; returns 0 when no drawable has
 * that name.
 */
fun starIconResource(starId: String): Int =
    AppContainer.get().appSession.getResourceId(starId.starIconName)

/**
 * Difficulty 3 gives "icon_difficulty_3".
 */
val Int.difficultyIconName: String
    get() = "icon_difficulty_$this"

/**
 * An avatar's path is its drawable name.
 */
fun RpUserAvatarDefDto.avatarImage(): String = path

/**
 * A bonus star unlocks the avatar set of the same id: star "1" gives "icon_avatar_1".
 */
fun String.toAvatarSetId(): String = "icon_avatar_" + resourcePart(this)
