/*
 * Presents an email and password sign-in screen and routes the user onward once sign-in completes.
 * onCreateView inflates the layout, wires the buttons, prefills a saved email, and subscribes to
 * three view-model streams. The loading stream toggles the progress bar and a local flag, the
 * navigate stream triggers routing, and the error stream shows an alert. The local loading flag
 * mirrors the view model's state and blocks the password-reset and create-account links while a
 * request is running. After a successful sign-in, navigateNext picks the destination from
 * subscription and profile-selection state.
 */
package com.calsania.rooplay.view.accountlogin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.calsania.lucy.client.IClientManager
import com.calsania.lucy.client.rpsubscription.RpSubscriptionClient
import com.calsania.lucy.client.rpuser.RpUserClient
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.util.AlertHelper
import com.calsania.rooplay.ui.header.ToolbarHeader
import com.calsania.rooplayfree.R
import app.events.AnalyticsEvents
import app.config.ConfigProvider
import lib.core.ui.applyFont
import lib.core.ui.applyStyle
import lib.core.ui.applyTheme
import lib.core.ui.setVisible

class AccountLoginFragment : Fragment() {
    private val configProvider: ConfigProvider = AppContainer.get().config
    private val analytics: AnalyticsEvents = AppContainer.get().analytics
    private val clientManager: IClientManager = AppContainer.get().clientManager
    private val rpUserClient: RpUserClient = AppContainer.get().onlineManager.rpUser
    private val rpSubscriptionClient: RpSubscriptionClient = AppContainer.get().onlineManager.rpSubscription

    private var loading = false
    private lateinit var header: ToolbarHeader
    private lateinit var progress: ProgressBar
    private lateinit var emailInput: EditText
    private lateinit var passwordInput: EditText
    private lateinit var loginButton: Button
    private lateinit var passwordButton: Button
    private lateinit var createButton: Button

    private lateinit var viewModel: AccountLoginViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_account_login, container, false)
        header = ToolbarHeader(view.findViewById(R.id.toolbar))
        header.root.setOnClickListener {
            requireActivity().onBackPressed()
        }

        progress = view.findViewById(R.id.progress_login)
        emailInput = view.findViewById(R.id.input_email)
        passwordInput = view.findViewById(R.id.input_password)

        loginButton = view.findViewById(R.id.button_login_email)
        loginButton.applyStyle()
        loginButton.applyTheme()
        loginButton.setOnClickListener {
            submitLogin()
        }

        passwordButton = view.findViewById(R.id.button_account_password_forgot)
        passwordButton.applyStyle()
        passwordButton.applyTheme()
        passwordButton.applyFont()
        passwordButton.setOnClickListener {
            openPasswordReset()
        }

        createButton = view.findViewById(R.id.button_account_create)
        createButton.applyStyle()
        createButton.applyTheme()
        createButton.applyFont()
        createButton.setOnClickListener {
            openCreateAccount()
        }

        // When an email is stored under "account.Email", it is filled in and focus moves to the
        // password field, so the user only has to type the password.
        val value = AppContainer.get().preferences.getString("account.Email", "")
        if (value.isNotEmpty()) {
            emailInput.setText(value)
            passwordInput.requestFocus()
        }

        viewModel = ViewModelProvider(this).get(AccountLoginViewModel::class.java)
        // Sets loading to false before observing, so a view model kept from an earlier view cannot
        // leave a true value that shows the progress bar or blocks the links.
        viewModel.resetLoading()
        // LiveData delivers the current value when observation starts, so the flag and progress
        // bar sync straight away; on true, fonts are reapplied to both inputs.
        viewModel.loadingEvents.observe(viewLifecycleOwner) { value ->
            if (value) {
                emailInput.applyFont()
                passwordInput.applyFont()
            }
            loading = value
            progress.setVisible(value)
        }
        // The navigate event carries null, so only its arrival matters and the payload is ignored.
        viewModel.navigateEvents.observe(viewLifecycleOwner) {
            navigateNext()
        }
        viewModel.errorEvents.observe(viewLifecycleOwner) { error ->
            AlertHelper.showAlert(this, "Info", error.description)
        }

        return view
    }

    private fun openPasswordReset() {
        // Ignored while a login request is running, so this navigation cannot start in the middle
        // of sign-in.
        if (loading) {
            return
        }

        findNavController().navigate(R.id.action_fragmentAccountLogin_to_fragmentAccountPasswordReset)
    }

    private fun openCreateAccount() {
        if (loading) {
            return
        }

        findNavController().navigate(R.id.action_fragmentAccountLogin_to_fragmentAccountCreateAgreement)
    }

    private fun submitLogin() {
        emailInput.applyFont()
        passwordInput.applyFont()
        // Raw field text is passed as typed; trimming, lowercasing and validation all happen in
        // the view model.
        viewModel.submitLogin(emailInput.text.toString(), passwordInput.text.toString())
    }

    private fun navigateNext() {
        // Unsubscribed users go to the interstitial whatever their profile state; subscribed users
        // go home if a profile is selected, else to profile selection. For example, subscribed
        // with no profile selected leads to profile select.
        if (rpSubscriptionClient.isSubscribed) {
            if (rpUserClient.isProfileSelected) {
                findNavController().navigate(R.id.action_fragmentAccountLogin_to_fragmentHome)
            } else {
                findNavController().navigate(R.id.action_fragmentAccountLogin_to_fragmentProfileSelect)
            }

        } else {
            findNavController().navigate(R.id.action_fragmentAccountLogin_to_fragmentInterstitial)
        }
    }
}
