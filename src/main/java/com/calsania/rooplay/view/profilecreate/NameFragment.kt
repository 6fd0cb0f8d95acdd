/*
 * Shows the name entry page of profile creation and keeps its text field and a view model shared
 * with the parent fragment in step both ways. Every keystroke goes to updateName, the model's
 * profileName LiveData writes back into the field only when it differs, and the continue button
 * asks the model for the next page.
 */
package com.calsania.rooplay.view.profilecreate

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import lib.core.ui.makeBgTransparentOnFocus
import lib.core.ui.scaleUpOnFocus
import com.calsania.rooplayfree.R

class NameFragment : Fragment() {

    private lateinit var _viewModel: ProfileCreateViewModel

    private lateinit var _inputName: EditText
    private lateinit var _buttonContinue: Button

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_profile_create_name, container, false)

        _inputName = view.findViewById(R.id.input_name)
        // Only onTextChanged does work; the model gets the full text after each change, not a
        // final value on submit.
        _inputName.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null sequence is sent as an empty string.
                updateName(s?.toString() ?: "")
            }
        })

        _buttonContinue = view.findViewById(R.id.button_continue)
        _buttonContinue.apply {
            makeBgTransparentOnFocus()
            scaleUpOnFocus()
            setOnClickListener { submitName() }
        }

        // the view model is shared with the parent fragment
        _viewModel = ViewModelProvider(requireParentFragment()).get(ProfileCreateViewModel::class.java)

        _viewModel.profileName().observe(
            viewLifecycleOwner,
            Observer {
                // only update the field when the text differs, to keep the cursor in place while typing
                if (_inputName.text.toString() != it) {
                    // The check also breaks a loop: setText fires onTextChanged, which calls
                    // updateName and would publish the same text back here.
                    _inputName.setText(it, TextView.BufferType.EDITABLE)
                    // Puts the cursor after the last character, for example at 3 for "Roo".
                    _inputName.setSelection(it.length)
                }
            }
        )

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun submitName() = _viewModel.nextPage()

    private fun updateName(name: String) = _viewModel.updateName(name)

}
