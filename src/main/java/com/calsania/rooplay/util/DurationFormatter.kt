/*
 * Formats a countdown given in seconds as a clock string.
 */
package com.calsania.rooplay.util

import java.util.Locale

object DurationFormatter {
    /**
     * Time left as hours:minutes:seconds, with whole days in front when there are any: 90 gives
     * "00:01:30", 93784 gives "1d 02:03:04". A negative time counts as none left.
     */
    fun format(seconds: Long): String {
        val total = if (seconds < 0) 0L else seconds
        val days = total / 86400
        val hours = (total % 86400) / 3600
        // The remainder by 3600 drops whole hours: 93784 leaves 184 seconds, which is 3 minutes.
        val minutes = (total % 3600) / 60
        val secs = total % 60

        // Locale.ROOT keeps ASCII digits whatever the device locale.
        val clock = String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, secs)
        return if (days > 0) "${days}d $clock" else clock
    }
}
