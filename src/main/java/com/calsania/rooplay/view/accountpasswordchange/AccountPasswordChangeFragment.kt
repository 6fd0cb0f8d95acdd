/*
 * Shows a form for typing a new password twice and passes it to AccountPasswordChangeViewModel,
 * whose three LiveData streams drive the screen. While the model reports loading, the progress bar
 * shows and both inputs are cleared. A success event pops the navigation back stack, and each
 * error opens an alert. Observers are tied to viewLifecycleOwner, so each onCreateView binds a
 * fresh set.
 */
package com.calsania.rooplay.view.accountpasswordchange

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
import lib.core.ui.applyButtonStyle
import lib.core.ui.clearInput
import lib.core.ui.isVisible

class AccountPasswordChangeFragment : Fragment() {
    private var loading = false

    private lateinit var viewModel: AccountPasswordChangeViewModel

    private lateinit var header: ToolbarHeader
    private lateinit var progress: ProgressBar
    private lateinit var inputPasswordNew: EditText
    private lateinit var inputPasswordRepeat: EditText
    private lateinit var buttonChange: Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_account_password_change, container, false)
        header = ToolbarHeader(view.findViewById(R.id.toolbar)).apply {
            // Back goes through the activity's own back handling, not through the navigation
            // controller.
            backButton.setOnClickListener { requireActivity().onBackPressed() }
        }
        progress = view.findViewById(R.id.progress)
        inputPasswordNew = view.findViewById(R.id.input_password_new)
        inputPasswordRepeat = view.findViewById(R.id.input_password_repeat)
        buttonChange = view.findViewById(R.id.button_change)

        buttonChange.applyButtonStyle()
        buttonChange.applyButtonState()
        buttonChange.setOnClickListener {
            submitForm()
        }

        // ViewModelProvider(this) scopes the model to this fragment, so the same instance and any
        // request it has running outlive a view recreation such as rotation.
        viewModel = ViewModelProvider(this).get(AccountPasswordChangeViewModel::class.java).apply {
            // Forces loading to false before observing, so a new view starts with the progress bar
            // hidden and changePassword's in-flight guard open.
            resetLoading()
            // state
            loading.observe(viewLifecycleOwner, Observer {
                // Runs when a request starts, after submitForm has already copied the text, so the
                // passwords are wiped from screen during the call.
                if (it) {
                    inputPasswordNew.clearInput()
                    inputPasswordRepeat.clearInput()
                }

                this@AccountPasswordChangeFragment.loading = it
                progress.isVisible = it
            })
            // events
            updateResponseEvents.observe(viewLifecycleOwner, Observer {
                // navigate back
                findNavController().popBackStack()
            })
            // errors
            errorMessages.observe(viewLifecycleOwner, Observer {
                // Both local validation messages and server errors arrive here under the same
                // fixed title.
                AlertHelper.showAlert(this@AccountPasswordChangeFragment, title = "Info", message = it.description)
            })
        }

        return view
    }

    /**
     * Texts are passed as typed; validation and the double-submit guard live in the view model.
     */
    private fun submitForm() {
        val passwordNew = inputPasswordNew.text.toString()
        val passwordRepeat = inputPasswordRepeat.text.toString()
        viewModel.changePassword(passwordNew, passwordRepeat)
    }
}
