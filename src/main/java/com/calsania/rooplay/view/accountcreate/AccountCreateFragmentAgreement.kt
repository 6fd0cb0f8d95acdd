/*
 * Agreement step shown before account creation, where the user must accept the terms and may opt
 * into the newsletter. Continue starts disabled and is enabled either by ticking the terms box or
 * by the Agree button, which ticks both boxes. On continue, the newsletter choice travels in a
 * bundle under NEWSLETTER_CHECKED to the account creation screen. The two links in the terms label
 * open the info screen with a title and a content key.
 */
package com.calsania.rooplay.view.accountcreate

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.ui.header.ToolbarHeader
import com.calsania.rooplayfree.R
import lib.core.ui.ViewUtils

class AccountCreateFragmentAgreement : Fragment() {

    private lateinit var header: ToolbarHeader
    private lateinit var buttonAgree: Button
    private lateinit var buttonContinue: Button
    private lateinit var checkboxTerms: CheckBox
    private lateinit var checkboxNewsletter: CheckBox
    private lateinit var labelTerms: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?{
        val view = inflater.inflate(R.layout.fragment_account_create_agreement, container, false)

        header = ToolbarHeader(view.findViewById(R.id.toolbar))
        header.root.setOnClickListener {
            requireActivity().onBackPressed()
        }

        checkboxNewsletter = view.findViewById(R.id.checkbox_newsletter)
        checkboxTerms = view.findViewById(R.id.checkbox_terms)
        // A click listener, unlike a checked-change listener, does not fire when isChecked is set
        // from code, so acceptAllTerms has to enable Continue itself.
        checkboxTerms.setOnClickListener {
            // Continue is only available once the terms are accepted
            buttonContinue.isEnabled = checkboxTerms.isChecked
        }

        // Agree Button
        buttonAgree = view.findViewById(R.id.button_agree)
        buttonAgree.apply {
            ViewUtils.applyFocusEffect(this)
            ViewUtils.applyButtonStyle(this)
            ViewUtils.clearFocus(this)
            setOnClickListener { onAgreeClick() }
        }

        // Continue Button
        buttonContinue = view.findViewById(R.id.button_continue)
        buttonContinue.apply {
            ViewUtils.applyFocusEffect(this)
            ViewUtils.applyButtonStyle(this)
            setOnClickListener { onContinueClick() }
        }
        // Set after styling so that the screen always starts with Continue disabled until the
        // terms are accepted.
        buttonContinue.isEnabled = false

        labelTerms = view.findViewById(R.id.label_terms)
        setupTermsLinks()

        return view
    }

    // ---- Click Events ---- //

    private fun onAgreeClick() {
        acceptAllTerms()
    }

    /**
     * Ticks the newsletter box along with the terms, so Agree opts the user in; either box can
     * still be unticked afterwards.
     */
    private fun acceptAllTerms() {
        checkboxTerms.isChecked = true
        checkboxNewsletter.isChecked = true
        buttonContinue.isEnabled = true
    }

    private fun onContinueClick() {
        continueToAccountCreate()
    }

    private fun continueToAccountCreate() {

        // Ensure we've agreed to terms before continuing
        if (!checkboxTerms.isChecked) {
            return
        }

        // Set analytics for newsletter
        if (checkboxTerms.isChecked) {
            if (checkboxNewsletter.isChecked) {
                AppContainer.get().analytics.logEvent("funnel_ftue_agreedtoall", emptyMap())
            }
        }

        // Navigate to Account Create screen
        val bundle = Bundle()
        // This key must match the one AccountCreateFragment reads, or the newsletter choice falls
        // back to false there.
        bundle.putBoolean("NEWSLETTER_CHECKED", checkboxNewsletter.isChecked)
        NavHostFragment.findNavController(this)
            .navigate(R.id.action_fragmentAccountCreateAgreement_to_fragmentAccountCreate, bundle)
    }

    private fun setupTermsLinks() {

        // The span offsets depend on this exact text: "Accept " takes indices 0 to 6, so "Privacy
        // Policy" covers 7 up to 21 (exclusive), and " and " covers 21 to 25. "Terms of Service"
        // then covers 26 up to 42, the full length; changing the wording means recomputing both
        // ranges.
        var text = SpannableString("Accept Privacy Policy and Terms of Service")

        // Link Privacy Policy Click
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                openContentPage("Privacy Policy", "privacy")
            }
        }, 7, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Link Terms of Service Click
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                openContentPage("Terms of Service", "terms")
            }
        }, 26, 42, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        labelTerms.setText(text)
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, and
        // the links do nothing.
        labelTerms.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun openContentPage(title: String, key: String) {
        navigateToContent(title, key)
    }

    /**
     * Passes the display title and a content key ("privacy" or "terms") for the info screen to
     * use.
     */
    private fun navigateToContent(title: String, key: String) {
        val bundle = Bundle()
        bundle.putString("CONTENT_TITLE", title)
        bundle.putString("CONTENT_KEY", key)
        NavHostFragment.findNavController(this).navigate(R.id.action_fragmentAccountCreateAgreement_to_fragmentInfo, bundle)
    }

    // --- Events Start --- //

    override fun onDestroyView() {
        // Only calls super; the view references stay set after the view is destroyed.
        super.onDestroyView()
    }

    // --- Events End --- //

}
