/*
 * Launches an email compose screen through the system chooser and catches the case where no
 * activity can handle the intent.
 */
package com.calsania.rooplay.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

object EmailUtils {
    /**
     * Opens a mail app, through a chooser with this title, on a new message to address with this
     * subject. Nothing happens when no mail app is installed.
     */
    fun send(activity: Activity, chooserTitle: String, address: String, subject: String) {
        // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps, and the address
        // and subject go in as extras.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
            putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
            putExtra(Intent.EXTRA_SUBJECT, subject)
        }

        try {
            activity.startActivity(Intent.createChooser(intent, chooserTitle))
        } catch (e: ActivityNotFoundException) {
            // no mail app
        }
    }
}
