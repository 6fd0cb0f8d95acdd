/*
 * Sets a challenge bar's fill from the profile's star total over the required count, reusing
 * CategoryBinder's fraction with its zero guard: 4 of 10 stars fills 0.4.
 */
package com.calsania.rooplay.util

import com.calsania.lucy.client.rpuser.dto.RpUserChallengeDefDto
import com.calsania.lucy.client.rpuser.dto.RpUserChallengeInstanceDto
import com.calsania.rooplay.widget.progress.ProgressBarView

object ChallengeProgressBinder {
    /**
     * Fills the bar with the stars earned out of the stars the challenge requires.
     */
    fun bind(progressBar: ProgressBarView, def: RpUserChallengeDefDto, instance: RpUserChallengeInstanceDto) {
        progressBar.setProgress(CategoryBinder.progressOf(instance.starTotal, def.requirementStarCount))
    }
}
