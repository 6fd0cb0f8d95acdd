/*
 * Wraps an inflated search bar so callers deal in strings and callbacks instead of widgets. Each
 * setOnQueryChanged call adds one more TextWatcher beside any earlier ones. show and hide pair
 * visibility with focus, and reset empties the field through setText, so the query listener also
 * sees the cleared text.
 */
package com.calsania.rooplay.view.home.widget

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import com.calsania.rooplayfree.R

/**
 * Wraps the search bar (view_search): a text field whose every change is reported, and a close
 * button.
 */
class SearchView(private val view: View) {
    private val input = view.findViewById<EditText>(R.id.input_search)
    private val buttonClose = view.findViewById<ImageButton>(R.id.button_search_close)

    fun setOnQueryChanged(listener: (String) -> Unit) {
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Reports the whole text after the edit, not the changed part; a null Editable is
            // passed on as an empty string.
            override fun afterTextChanged(s: Editable?) = listener(s?.toString() ?: "")
        })
    }

    fun setOnCloseListener(listener: () -> Unit) {
        buttonClose.setOnClickListener { listener() }
    }

    fun show() {
        view.visibility = View.VISIBLE
        // Focus is requested only after the view is made visible, since a GONE view cannot take
        // focus.
        input.requestFocus()
    }

    fun hide() {
        input.clearFocus()
        view.visibility = View.GONE
    }

    /**
     * Empties the text field; the change is reported like any other.
     */
    fun reset() {
        // Skipping setText on an already empty field means a reset then reports no query change.
        if (input.text.isNotEmpty()) {
            input.setText("")
        }
    }
}
