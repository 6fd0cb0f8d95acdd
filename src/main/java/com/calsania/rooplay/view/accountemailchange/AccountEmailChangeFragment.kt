/*
 * Shows the signed-in user's current email and lets them submit a new one, binding the layout to
 * two ViewModels. AccountViewModel is refreshed and its user feeds the current-email label.
 * EmailChangeViewModel receives the typed text when Save is tapped. Its loading, success and error
 * streams then drive the progress bar, navigation back and alert dialogs.
 */
package com.calsania.rooplay.view.accountemailchange

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.calsania.rooplay.ui.header.ToolbarHeader
import com.calsania.rooplay.util.AlertHelper
import com.calsania.rooplay.viewmodel.AccountViewModel
import com.calsania.rooplayfree.R
import lib.core.ui.applyStyle
import lib.core.ui.hideSoftKeyboard

class AccountEmailChangeFragment : Fragment() {

    private lateinit var header: ToolbarHeader
    private lateinit var labelEmailCurrent: TextView
    private lateinit var inputEmailNew: EditText
    private lateinit var buttonSave: Button
    private lateinit var progress: ProgressBar

    private lateinit var accountViewModel: AccountViewModel
    private lateinit var viewModel: EmailChangeViewModel

    private var loading = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_account_email_change, container, false)

        // The toolbar's back button goes through the activity's back handling rather than the
        // navigation controller.
        header = ToolbarHeader(view.findViewById(R.id.toolbar))
        header.backButton.setOnClickListener {
            requireActivity().onBackPressed()
        }

        progress = view.findViewById(R.id.progress)
        labelEmailCurrent = view.findViewById(R.id.input_email_current)

        inputEmailNew = view.findViewById(R.id.input_email_new)

        buttonSave = view.findViewById(R.id.button_save)
        buttonSave.applyStyle()
        buttonSave.setOnClickListener {
            submitEmail()
        }

        accountViewModel = ViewModelProvider(this).get(AccountViewModel::class.java)
        // Triggers a reload of the user so the label below reflects the latest account data once
        // the observer fires.
        accountViewModel.refresh()
        accountViewModel.getUser().observe(viewLifecycleOwner, Observer {
            labelEmailCurrent.text = it.email
        })

        viewModel = ViewModelProvider(this).get(EmailChangeViewModel::class.java)
        // Forces loading to false each time the view is created, so the progress bar starts hidden
        // and the in-flight guard in requestEmailChange does not block a fresh submit.
        viewModel.stopLoading()
        viewModel.loadingLiveData.observe(viewLifecycleOwner, Observer { isLoading ->
            if (isLoading) {
                // Dismisses the keyboard only when a request starts, so the progress bar and any
                // following alert are not covered.
                inputEmailNew.hideSoftKeyboard()
            }
            progress.isVisible = isLoading
            loading = isLoading
        })
        viewModel.updateLiveData.observe(viewLifecycleOwner, Observer {
            // Fires only after the server reports SUCCESS, returning to the previous screen.
            findNavController().navigateUp()
        })
        viewModel.errorLiveData.observe(viewLifecycleOwner, Observer {
            // Both local validation failures (invalid or unchanged email) and server failures
            // arrive here and are shown as a dialog with the error's description.
            AlertHelper.showAlert(this, "Info", it.description)
        })

        return view
    }

    private fun submitEmail() {
        // The raw text is passed as typed; trimming, lowercasing and validation happen in the
        // ViewModel.
        viewModel.requestEmailChange(inputEmailNew.text.toString())
    }
}
