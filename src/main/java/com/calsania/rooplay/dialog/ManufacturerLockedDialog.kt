/*
 * Shows a full-screen notice with the error_manufacturer_locked string, which it loads from
 * AppContainer's string resources rather than taking as an argument. It takes only a cancel
 * callback, so AppContainer must already be initialized when its view is created. Back press, both
 * buttons and a tap on the root outside the inner panel all go through cancel(), while
 * NoOpClickListener on layout_dialog keeps taps inside the panel from closing it.
 */
package com.calsania.rooplay.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplayfree.R
import lib.core.ui.ViewUtils

/**
 * There is no confirm action. Every close path, the confirm button included, calls
 * onCancelClicked. A dialog the system recreates gets no callback, and the default one only
 * dismisses it.
 */
class ManufacturerLockedDialog(
    private val onCancelClicked: (ManufacturerLockedDialog) -> Unit = { it.dismiss() },
) : DialogFragment() {
    // Back goes to the callback, so the caller decides whether the dialog closes.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object :
            Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                this@ManufacturerLockedDialog.cancel()
            }
        }
    }

    fun cancel() {
        onCancelClicked.invoke(this)
    }

    private lateinit var labelTitle: TextView
    private lateinit var confirmButton: Button
    private lateinit var cancelButton: ImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Applied in onCreate so the style is in place before onCreateDialog reads theme.
        setStyle(STYLE_NO_TITLE, R.style.StyleFullscreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.dialog_manufacturer_locked, container, false)

        view.findViewById<View>(R.id.layout_dialog).setOnClickListener(NoOpClickListener)

        labelTitle = view.findViewById(R.id.label_title)
        // This needs AppContainer.Init to have run, which RooplayApplication does at startup.
        labelTitle.text = AppContainer.get().stringResources.getString(R.string.error_manufacturer_locked)

        confirmButton = view.findViewById(R.id.button_confirm)
        ViewUtils.initView(confirmButton)
        ViewUtils.styleView(confirmButton)

        confirmButton.setOnClickListener {
            cancel()
        }

        cancelButton = view.findViewById(R.id.button_cancel)
        ViewUtils.initView(cancelButton)
        ViewUtils.styleView(cancelButton)

        cancelButton.setOnClickListener {
            cancel()
        }

        view.setOnClickListener {
            cancel()
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
