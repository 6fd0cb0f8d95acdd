/*
 * Shows a form for an email address and asks AccountPasswordResetViewModel to request a password
 * reset for it. The model's loading state toggles the progress bar and clears the input, its reset
 * event pops the navigation back stack, and its errors appear as alerts. Observers use
 * viewLifecycleOwner, so each created view binds its own set.
 */
package com.calsania.rooplay.view.accountpasswordreset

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
import androidx.navigation.fragment.findNavController
import com.calsania.rooplay.ui.header.ToolbarHeader
import com.calsania.rooplay.util.AlertHelper
import com.calsania.rooplayfree.R
import lib.core.ui.applyButtonState
import lib.core.ui.clearInput
import lib.core.ui.isVisible

class AccountPasswordResetFragment : Fragment() {
    private var loading = false

    private lateinit var viewModel: AccountPasswordResetViewModel

    private lateinit var header: ToolbarHeader
    private lateinit var progress: ProgressBar
    private lateinit var inputEmail: EditText
    private lateinit var buttonReset: Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_account_password_reset, container, false)
        header = ToolbarHeader(view.findViewById(R.id.toolbar)).apply {
            // Back is routed through the activity rather than the navigation controller.
            backButton.setOnClickListener { requireActivity().onBackPressed() }
        }
        progress = view.findViewById(R.id.progress)
        inputEmail = view.findViewById(R.id.input_email)
        buttonReset = view.findViewById(R.id.button_reset)

        buttonReset.applyButtonState()
        buttonReset.setOnClickListener {
            submitForm()
        }

        // Scoped to this fragment, so the model and any running request survive view recreation.
        viewModel = ViewModelProvider(this).get(AccountPasswordResetViewModel::class.java).apply {
            // Sets loading to false before observing, so a new view starts with the progress bar
            // hidden and requestReset accepts input.
            resetLoading()
            // state
            loading.observe(viewLifecycleOwner, Observer {
                if (it) {
                    // Runs once a request starts; submitForm has already read the text, so
                    // clearing it does not affect the request.
                    inputEmail.clearInput()
                }

                this@AccountPasswordResetFragment.loading = it
                progress.isVisible = it
            })
            // events
            resetEvents.observe(viewLifecycleOwner, Observer {
                // navigate back
                findNavController().popBackStack()
            })
            // errors
            errors.observe(viewLifecycleOwner, Observer {
                // Shows local validation messages and server errors alike under a fixed title.
                AlertHelper.showAlert(this@AccountPasswordResetFragment, title = "Info", message = it.description)
            })
        }

        return view
    }

    private fun submitForm() {
        // Sent raw; trimming, lowercasing and validation happen in the view model.
        val email = inputEmail.text.toString()
        viewModel.requestReset(email)
    }
}
