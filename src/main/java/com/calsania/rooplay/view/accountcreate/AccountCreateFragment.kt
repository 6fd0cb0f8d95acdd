/*
 * Collects an email and password and asks AccountCreateViewModel to sign up with them, passing
 * along the newsletter choice received in the fragment arguments. The view model drives the screen
 * through three observed streams. Loading shows or hides the progress bar and sets the isLoading
 * flag, which blocks navigation to login. Each success event moves to the interstitial screen, and
 * each error is shown in an alert.
 */
package com.calsania.rooplay.view.accountcreate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment.Companion.findNavController
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.ui.header.ToolbarHeader
import com.calsania.rooplay.util.AlertHelper
import com.calsania.rooplay.error.ServiceError
import com.calsania.rooplayfree.R
import lib.core.ui.ViewUtils

class AccountCreateFragment : Fragment() {

    private lateinit var header: ToolbarHeader
    private lateinit var progress: ProgressBar
    private lateinit var inputEmail: EditText
    private lateinit var inputPassword: EditText
    private lateinit var buttonCreateEmail: Button
    private lateinit var buttonLogin: Button
    /**
     * Mirrors the last value from the view model's loading stream; navigateToLogin reads it to
     * ignore taps while a request is running.
     */
    private var isLoading = false
    /**
     * Filled from the fragment arguments in onCreateView; stays false when there are no arguments
     * or the key is absent.
     */
    private var isNewsletterChecked = false
    private lateinit var viewModel: AccountCreateViewModel

    private val clientManager = AppContainer.get().clientManager
    private val analytics = AppContainer.get().analytics
    private val appSession = AppContainer.get().appSession
    private val profileStore = AppContainer.get().profileStore
    private val rpSubscription = AppContainer.get().onlineManager.rpSubscription

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?{
        val view = inflater.inflate(R.layout.fragment_account_create, container, false)

        header = ToolbarHeader(view.findViewById(R.id.toolbar))
        // A tap anywhere on the header root acts as back, not just on an icon inside it.
        header.root.setOnClickListener {
            requireActivity().onBackPressed()
        }

        // Retrieve newsletter preference from previous fragment
        isNewsletterChecked = arguments?.getBoolean("NEWSLETTER_CHECKED") ?: false

        progress = view.findViewById(R.id.progress_login)
        inputEmail = view.findViewById(R.id.input_email)
        inputPassword = view.findViewById(R.id.input_password)
        buttonCreateEmail = view.findViewById(R.id.button_create_email)
        buttonCreateEmail.apply {
            ViewUtils.applyFocusEffect(this)
            setOnClickListener { onCreateEmailClick() }
        }
        buttonLogin = view.findViewById(R.id.button_account_login)
        buttonLogin.apply {
            ViewUtils.applyFocusEffect(this)
            ViewUtils.clearFocus(this)
            setOnClickListener { onLoginClick() }
        }

        // Set up AccountCreateViewModel
        viewModel = ViewModelProvider(this).get(AccountCreateViewModel::class.java)
        // The view model is scoped to this fragment and can outlive its view, so the loading state
        // is cleared before observing, and a recreated view does not start with a leftover
        // spinner.
        viewModel.clearLoading()
        // All three observers are bound to viewLifecycleOwner, so they are removed when the view
        // is destroyed and not registered twice after it is recreated.
        viewModel.getLoading().observe(
            viewLifecycleOwner,
            Observer<Boolean> { loading ->
                if (loading) {
                    // Focus is cleared only when loading starts; nothing is restored when it ends.
                    ViewUtils.clearFocus(inputEmail)
                    ViewUtils.clearFocus(inputPassword)
                }
                isLoading = loading
                ViewUtils.setVisible(progress, loading)
            })
        // The emitted value is ignored; every success emission triggers navigation to the
        // interstitial screen.
        viewModel.getSuccessEvents().observe(
            viewLifecycleOwner,
            Observer<Unit?> { onInterstitialReady() })
        // Every error uses the fixed title "Info" with the error's description as the message.
        viewModel.getErrors().observe(
            viewLifecycleOwner,
            Observer<ServiceError> { error ->
                AlertHelper.showAlert(this, "Info", error.description)
            })
        return view
    }

    private fun onLoginClick() {
        navigateToLogin()
    }

    private fun navigateToLogin() {
        // Do not perform more actions while loading
        if (isLoading) return;

        // Navigate to login flow
        findNavController(this).navigate(R.id.action_fragmentAccountCreate_to_fragmentAccountLogin)
    }

    private fun onCreateEmailClick() {
        submitCredentials()
    }

    /**
     * The text is sent as typed, with no trimming or checks here, so empty fields reach the view
     * model as empty strings.
     */
    private fun submitCredentials() {
        ViewUtils.clearFocus(inputEmail);
        ViewUtils.clearFocus(inputPassword);
        val email = inputEmail.text.toString()
        val password = inputPassword.text.toString()
        viewModel.signUpWithEmail(email, password, isNewsletterChecked);
    }

    private fun onInterstitialReady() {
        navigateToInterstitial()
    }

    private fun navigateToInterstitial() {
        // Reached only through the success observer, never directly from a button.
        findNavController(this).navigate(R.id.action_fragmentAccountCreate_to_fragmentInterstitial)
    }

    // --- Events Start --- //

    override fun onDestroyView() {
        // Only calls super; no view references are released here.
        super.onDestroyView()
    }

    // --- Events End --- //

}
