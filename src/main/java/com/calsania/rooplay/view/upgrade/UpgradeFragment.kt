/*
 * Builds a screen whose only control is one button that opens the app's store listing through
 * ActivityHelper.openUrl.
 */
package com.calsania.rooplay.view.upgrade

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.calsania.rooplay.ui.header.ToolbarHeader
import com.calsania.rooplayfree.R

import lib.core.ui.ActivityHelper
import lib.core.ui.ViewUtils

/**
 * Shown when the healthcheck answers NeedsUpgrade: the app cannot go on, so the only way out is
 * the store listing.
 */
class UpgradeFragment : Fragment() {
    private lateinit var header: ToolbarHeader
    private lateinit var upgradeButton: Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_upgrade, container, false)

        header = ToolbarHeader(view.findViewById(R.id.toolbar))
        // With the back button hidden, the header offers no way back to the previous screen.
        header.setBackButtonVisible(false)

        upgradeButton = view.findViewById(R.id.button_upgrade)
        ViewUtils.applyTouchFeedback(upgradeButton)
        ViewUtils.styleButtonText(upgradeButton)
        // The button shrinks while pressed and keeps its text's own case.
        upgradeButton.setOnClickListener { openStoreListing() }

        return view
    }

    private fun openStoreListing() {
        // The listing is addressed by the running app's package name; if no installed app handles
        // the address, openUrl does nothing.
        ActivityHelper.openUrl(this, "market://details?id=${requireActivity().packageName}")
    }
}
