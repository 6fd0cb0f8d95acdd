/*
 * Collects a four-digit birth year and accepts it only if the resulting age is between 17 and 200.
 * Every text change triggers a check, but nothing happens until the input is exactly four
 * characters long. On success the fragment hides its own root view and drops input focus; on
 * failure it shows an alert. Either way the field is cleared for the next attempt. Focus moves to
 * the field on resume and is cleared on pause.
 */
package com.calsania.rooplay.view.home

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.util.AlertHelper
import com.calsania.rooplayfree.R
import lib.core.ui.ViewUtils
import java.util.Calendar

/**
 * Collect the birth year user input, show prompt to user.
 */
class YearValidationView : Fragment() {
    private lateinit var yearInput : EditText

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.view_yearvalidation, container, false)
        yearInput = view.findViewById(R.id.year_of_birth)

        // Only onTextChanged does work, so validation runs on every single edit rather than on a
        // submit action.
        yearInput.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                validateYear(s.toString())
            }

        })
        return view
    }

    override fun onPause() {
        super.onPause()
        ViewUtils.clearTextFocus(yearInput)
    }

    override fun onResume() {
        super.onResume()
        ViewUtils.requestFocusView(yearInput)
    }

    /**
     * Example: typing a year 30 before the current year gives age 30, which is within range, so
     * the view hides. A year later than the current one gives a negative age and triggers the
     * alert.
     */
    private fun validateYear(yearInfo: String) {
        val yearLength = 4
        if (yearInfo.length == yearLength) {
            val year = yearInfo.toInt()
            val age = Calendar.getInstance().get(Calendar.YEAR) - year
            val valid = age in 17..200
            if (valid) {
                // view is the fragment's root and is null outside its view lifecycle, in which
                // case nothing is hidden.
                view?.visibility = View.GONE
                ViewUtils.clearTextFocus(yearInput)
            }
            else {
                AlertHelper.showAlert(
                    this, "Info", AppContainer.get().stringResources
                        .getString(R.string.error_verification_failed)
                )
            }
            // Clearing fires onTextChanged again with empty text, whose length of 0 makes
            // validateYear return without acting.
            yearInput.text.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
