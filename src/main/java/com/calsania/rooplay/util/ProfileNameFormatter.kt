/*
 * Normalizes profile names for display, applying the same rule to full and display profile objects
 * through one private helper. Only the first character changes, so "sAM" stays "SAM".
 */
package com.calsania.rooplay.util

import com.calsania.lucy.client.rpuser.dto.RpUserProfileDisplayDto
import com.calsania.lucy.client.rpuser.dto.RpUserProfileDto

object ProfileNameFormatter {
    fun format(profile: RpUserProfileDto): String = format(profile.name)

    fun format(profile: RpUserProfileDisplayDto): String = format(profile.name)

    /**
     * The name as shown: surrounding spaces dropped, first letter upper case ("  sam " gives "Sam").
     */
    private fun format(name: String): String =
        name.trim().replaceFirstChar { it.uppercaseChar() }
}
