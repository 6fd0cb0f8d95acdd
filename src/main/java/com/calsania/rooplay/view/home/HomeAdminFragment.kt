/*
 * Builds the home screen's settings panel: a set of buttons that open account screens, in-app info
 * pages, external links, the store listing and a support email, plus a year-validation view.
 * onCreateView looks up every control and wires its click handler. onResume then reveals the
 * year-validation view each time the fragment comes back to the foreground. Navigation goes
 * through the parent fragment's NavController, so the fragment must be hosted inside a parent
 * fragment whose graph defines the home actions. Most behaviour is driven by string values from
 * the shared config.
 */
package com.calsania.rooplay.view.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.util.EmailUtils
import com.calsania.rooplayfree.R
import lib.core.ui.ActivityHelper
import lib.core.ui.ViewUtils

class HomeAdminFragment : Fragment() {

    /**
     * Resolved once, when the fragment object is constructed, before any view exists. sendEmail
     * and the social link methods read these fields, while isAnonymous and the rate-button check
     * query AppContainer again.
     */
    private val config = AppContainer.get().config
    private val strings = AppContainer.get().stringResources

    private lateinit var buttonEdit: Button
    private lateinit var buttonFaq: Button
    private lateinit var buttonContact: Button
    private lateinit var buttonRate: Button
    private lateinit var buttonPrivacy: Button
    private lateinit var buttonTerms: Button
    private lateinit var buttonSocialFacebook: ImageButton
    private lateinit var buttonSocialInstagram: ImageButton
    private lateinit var buttonSocialTwitter: ImageButton
    private lateinit var buttonSocialPinterest: ImageButton
    private lateinit var buttonSocialYouTube: ImageButton

    /**
     * Hidden when the view is created and shown again in onResume.
     */
    private lateinit var yearValidation: View

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_home_admin, container, false)

        // setup the view
        buttonEdit = (view.findViewById(R.id.button_edit) as Button).apply {
            // The label uses the same isAnonymous check that navigateToAccount uses to pick its
            // destination, so the text always matches where the tap leads.
            text = if (isAnonymous()) AppContainer.get().stringResources.getString(R.string.button_choose_profile) else AppContainer.get().stringResources.getString(R.string.button_account_edit)
            // Every button below gets this clearFocus then requestFocusView pair, applied in the
            // order the buttons are looked up.
            ViewUtils.clearFocus(this)
            ViewUtils.requestFocusView(this)
            setOnClickListener {
                navigateToAccount()
            }
        }

        buttonFaq = (view.findViewById(R.id.button_faq) as Button).apply {
            ViewUtils.clearFocus(this)
            ViewUtils.requestFocusView(this)
            setOnClickListener {
                openFaq()
            }
        }

        buttonSocialFacebook = (view.findViewById(R.id.button_social_facebook) as ImageButton).apply {
            ViewUtils.clearFocus(this)
            ViewUtils.requestFocusView(this)
            setOnClickListener {
                openFacebook()
            }
        }

        buttonSocialInstagram = (view.findViewById(R.id.button_social_instagram) as ImageButton).apply {
            ViewUtils.clearFocus(this)
            ViewUtils.requestFocusView(this)
            setOnClickListener {
                openInstagram()
            }
        }

        buttonSocialTwitter = (view.findViewById(R.id.button_social_twitter) as ImageButton).apply {
            ViewUtils.clearFocus(this)
            ViewUtils.requestFocusView(this)
            setOnClickListener {
                openTwitter()
            }
        }

        buttonSocialPinterest = (view.findViewById(R.id.button_social_pinterest) as ImageButton).apply {
            ViewUtils.clearFocus(this)
            ViewUtils.requestFocusView(this)
            setOnClickListener {
                openPinterest()
            }
        }

        buttonSocialYouTube = (view.findViewById(R.id.button_social_youtube) as ImageButton).apply {
            ViewUtils.clearFocus(this)
            ViewUtils.requestFocusView(this)
            setOnClickListener {
                openYouTube()
            }
        }

        buttonContact = (view.findViewById(R.id.button_contact) as Button).apply {
            ViewUtils.clearFocus(this)
            ViewUtils.requestFocusView(this)

            // Contact, rate, privacy and terms also get clearTextFocus; the edit, FAQ and social
            // buttons do not.
            ViewUtils.clearTextFocus(this)

            setOnClickListener {
                sendEmail()
            }
        }

        // Only the exact string "true" for client.RateUsDisabled hides this button; any other
        // value leaves it visible.
        buttonRate = (view.findViewById(R.id.button_rate) as Button).apply {
            ViewUtils.clearFocus(this)
            ViewUtils.requestFocusView(this)

            ViewUtils.clearTextFocus(this)
            // just for gone the rate button.
            visibility = if (AppContainer.get().config.getValue("client.RateUsDisabled") == "true") View.GONE else View.VISIBLE
            setOnClickListener {
                openStoreListing()
            }
        }

        buttonPrivacy = (view.findViewById(R.id.button_privacy) as Button).apply {
            ViewUtils.clearFocus(this)
            ViewUtils.requestFocusView(this)

            ViewUtils.clearTextFocus(this)
            setOnClickListener {
                openPrivacy()
            }
        }

        buttonTerms = (view.findViewById(R.id.button_terms) as Button).apply {
            ViewUtils.clearFocus(this)
            ViewUtils.requestFocusView(this)

            ViewUtils.clearTextFocus(this)
            setOnClickListener {
                openTerms()
            }
        }

        // onResume always runs after onCreateView and sets this view to VISIBLE. It therefore
        // stays hidden only between view creation and the first resume.
        yearValidation = view.findViewById(R.id.year_validation)
        yearValidation.visibility = View.GONE
        return view
    }

    override fun onResume() {
        super.onResume()
        // Show the year validation gate every time the screen comes back.
        yearValidation.visibility = View.VISIBLE
    }

    /**
     * The title and key travel as CONTENT_TITLE and CONTENT_KEY in the navigation arguments.
     * requireParentFragment throws IllegalStateException if this fragment has no parent fragment.
     */
    private fun openInfo(contentTitle: String, contentKey: String) {
        val args = Bundle()
        args.putString("CONTENT_TITLE", contentTitle)
        args.putString("CONTENT_KEY", contentKey)
        requireParentFragment().findNavController().navigate(R.id.action_fragmentHome_to_fragmentInfo, args)
    }

    /**
     * The recipient comes from client.SupportEmail, defaulting to an empty string, and the subject
     * from string resources. "Send Email" is passed as the second argument to EmailUtils.send.
     */
    private fun sendEmail(){
        EmailUtils.send(requireActivity(),
                "Send Email",
                config.getValue("client.SupportEmail",""),
                strings.getString(R.string.email_subject))
    }

    /**
     * An anonymous config sends the user to profile selection instead of account editing.
     */
    private fun navigateToAccount(){
        if (isAnonymous())
            requireParentFragment().findNavController().navigate(R.id.action_fragmentHome_to_fragmentProfileSelect)
        else
            requireParentFragment().findNavController().navigate(R.id.action_fragmentHome_to_fragmentAccountEdit)
    }

    private fun openPrivacy() {
        // "privacy" is the content key the info screen receives in CONTENT_KEY.
        this.openInfo("Privacy Policy", "privacy")
    }

    private fun openStoreListing() {
        // A market: URI built from this app's own package name, so it points at the listing of
        // whichever build is running.
        ActivityHelper.openUrl(this,"market://details?id=${requireActivity().packageName}")
    }

    private fun openFaq() {
        // This address is fixed in code, while the social links come from config.
        ActivityHelper.openUrl(this,"https://www.kidsgames.example/faq")
    }

    private fun openFacebook() {
        // Unlike sendEmail, no default is passed to getValue here.
        ActivityHelper.openUrl(this, config.getValue("client.SocialUrlFacebook"))
    }

    private fun openInstagram() {
        ActivityHelper.openUrl(this, config.getValue("client.SocialUrlInstagram"))
    }

    private fun openPinterest() {
        ActivityHelper.openUrl(this, config.getValue("client.SocialUrlPinterest"))
    }

    private fun openTwitter() {
        ActivityHelper.openUrl(this, config.getValue("client.SocialUrlTwitter"))
    }

    private fun openYouTube() {
        ActivityHelper.openUrl(this, config.getValue("client.SocialUrlYouTube"))
    }

    private fun openTerms() {
        this.openInfo("Terms of Service", "terms")
    }

    /**
     * Only the exact string "true" counts as anonymous.
     */
    private fun isAnonymous(): Boolean {
        return AppContainer.get().config.getValue("client.Anonymous") == "true"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
