/*
 * Serves as the first screen of the first-run flow. It shows a header without a back button and
 * two styled buttons, one for account creation and one for login. An analytics event marks the
 * start of the flow, and each button logs its own funnel event before navigating through its
 * matching action.
 */
package com.calsania.rooplay.view.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.ui.header.ToolbarHeader
import com.calsania.rooplayfree.R

import lib.core.ui.ViewUtils

class IntroFragment : Fragment() {
    private val analytics = AppContainer.get().analytics

    private lateinit var header: ToolbarHeader
    private lateinit var createButton: Button
    private lateinit var loginButton: Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_intro, container, false)

        header = ToolbarHeader(view.findViewById(R.id.toolbar))
        header.setBackButtonVisible(false)

        createButton = view.findViewById(R.id.button_account_create)
        ViewUtils.styleView(createButton)
        ViewUtils.styleButtonText(createButton)
        createButton.setOnClickListener { navigateToCreate() }

        loginButton = view.findViewById(R.id.button_account_login)
        ViewUtils.styleView(loginButton)
        ViewUtils.styleButtonText(loginButton)
        // Only the login button gets styleButton, while the create button gets just the view and
        // text styling.
        ViewUtils.styleButton(loginButton)
        loginButton.setOnClickListener { navigateToLogin() }

        // Because this is logged in onCreateView, it fires again every time the view is recreated,
        // not only on first entry.
        analytics.logEvent("funnel_ftue_start", emptyMap())

        return view
    }

    private fun navigateToCreate() {
        analytics.logEvent("funnel_ftue_create", emptyMap())
        findNavController().navigate(R.id.action_fragmentIntro_to_fragmentAccountCreateAgreement)
    }

    private fun navigateToLogin() {
        analytics.logEvent("funnel_ftue_login", emptyMap())
        findNavController().navigate(R.id.action_fragmentIntro_to_fragmentAccountLogin)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
