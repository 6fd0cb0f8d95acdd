/*
 * A total order for sorting apps alphabetically; the tie-break on id makes equal titles sort the
 * same way every time.
 */
package com.calsania.rooplay.newapp.dialog

import com.calsania.lucy.client.rpapp.dto.RpAppDto

/**
 * Orders apps by title, ignoring case, and apps with the same title by id.
 */
class AppComparator : Comparator<RpAppDto> {
    override fun compare(a: RpAppDto, b: RpAppDto): Int {
        val byTitle = a.title.compareTo(b.title, ignoreCase = true)
        if (byTitle != 0) return byTitle
        // Ids compare case-sensitively.
        return a.id.compareTo(b.id)
    }
}
