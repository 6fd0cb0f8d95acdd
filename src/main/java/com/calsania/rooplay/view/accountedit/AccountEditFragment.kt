/*
 * Shows the signed-in account's email and offers actions to change the email or password, pick a
 * profile, open the app's store listing, or sign out. onCreateView inflates the layout and gives
 * each button the same ripple and focus effects. It then gets the view model, calls refresh, and
 * observes its subscribed and email LiveData. The profile and subscription buttons are enabled
 * only while subscribed is true. Sign-out asks for confirmation first, and once confirmed it
 * clears the stored credentials and the selected profile before navigating to the intro screen.
 */
package com.calsania.rooplay.view.accountedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.dialog.ConfirmDialog
import com.calsania.rooplay.ui.header.ToolbarHeader
import com.calsania.rooplayfree.R
import lib.core.ui.ActivityHelper
import lib.core.ui.ViewUtils

class AccountEditFragment : Fragment() {

    private lateinit var _viewModel: AccountEditViewModel

    private lateinit var _header: ToolbarHeader
    private lateinit var _labelEmail: TextView
    private lateinit var _buttonAccountEmailChange: Button
    private lateinit var _buttonAccountPasswordChange: Button
    private lateinit var _buttonProfiles: Button
    private lateinit var _buttonManageSubscription: Button
    private lateinit var _buttonAccountLogout: Button

    /**
     * The preferences store that holds the account keys sign-out removes.
     */
    private val accountStore = AppContainer.get().preferences

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_account_edit, container, false)

        _header = ToolbarHeader(view.findViewById(R.id.toolbar))
        // A tap anywhere on the header root acts as back.
        _header.root.setOnClickListener {
            requireActivity().onBackPressed()
        }

        _labelEmail = view.findViewById(R.id.label_account_email)

        _buttonAccountEmailChange = view.findViewById<Button>(R.id.button_account_email_change)
            .apply {
                ViewUtils.setRippleEffect(this)
                ViewUtils.setFocusEffect(this)
                setOnClickListener { navigateToEmailChange() }
            }

        _buttonAccountPasswordChange = view.findViewById<Button>(R.id.button_account_password_change)
            .apply {
                ViewUtils.setRippleEffect(this)
                ViewUtils.setFocusEffect(this)
                setOnClickListener { navigateToPasswordChange() }
            }

        _buttonProfiles = view.findViewById<Button>(R.id.button_profiles)
            .apply {
                ViewUtils.setRippleEffect(this)
                ViewUtils.setFocusEffect(this)
                setOnClickListener { navigateToProfileSelect() }
            }

        _buttonManageSubscription = view.findViewById<Button>(R.id.button_manage_subscription)
            .apply {
                ViewUtils.setRippleEffect(this)
                ViewUtils.setFocusEffect(this)
                setOnClickListener { openStoreListing() }
            }

        _buttonAccountLogout = view.findViewById<Button>(R.id.button_account_logout)
            .apply {
                ViewUtils.setRippleEffect(this)
                ViewUtils.setFocusEffect(this)
                setOnClickListener { signOut() }
            }

        // view model
        _viewModel = ViewModelProvider(this).get(AccountEditViewModel::class.java)
        // Refresh runs before the observers are attached, but LiveData hands its latest value to a
        // new observer, so the values set here still reach the views.
        _viewModel.refresh()

        // view model observers
        _viewModel.getSubscribed().observe(viewLifecycleOwner) {
            // Both buttons follow the subscription flag and are disabled whenever it is false.
            ViewUtils.setButtonEnabled(_buttonProfiles, it)
            ViewUtils.setButtonEnabled(_buttonManageSubscription, it)
        }
        _viewModel.getEmail().observe(viewLifecycleOwner) {
            // When no user is logged in, refresh never sets the email, so the label keeps its
            // layout text.
            _labelEmail.text = it.email
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun navigateToEmailChange() {
        findNavController().navigate(R.id.action_fragmentAccountEdit_to_fragmentAccountEmailChange)
    }

    private fun navigateToPasswordChange() {
        findNavController().navigate(R.id.action_fragmentAccountEdit_to_fragmentAccountPasswordChange)
    }

    private fun navigateToProfileSelect() {
        findNavController().navigate(R.id.action_fragmentAccountEdit_to_fragmentProfileSelect)
    }

    private fun openStoreListing() {
        val context = requireActivity()
        ActivityHelper.openUrl(this, "market://details?id=" + context.packageName)
    }

    private fun signOut() {
        // The arguments are the message, the confirm label, the confirm callback and the cancel
        // callback; each callback gets the dialog and must dismiss it itself.
        val dialog = ConfirmDialog("Sign out of this account?", "Yes", {
            it.dismiss()

            // Removes the four stored account keys and the remembered profile, which belongs to
            // this account, before going back to the intro screen.
            accountStore.remove("account.UserId")
            accountStore.remove("account.AccountSecret")
            accountStore.remove("account.SecretSalt")
            accountStore.remove("account.SessionToken")
            // With an empty id, a later sign-up's selectProfile skips the server call and reports
            // success at once.
            AppContainer.get().profileStore.selectedProfileId = ""
            findNavController().navigate(R.id.action_fragmentAccountEdit_to_fragmentIntro)
        }, {
            // Cancel only closes the dialog and leaves the account untouched.
            it.dismiss()
        })
        dialog.show(parentFragmentManager, "dialog-confirm")
    }
}
