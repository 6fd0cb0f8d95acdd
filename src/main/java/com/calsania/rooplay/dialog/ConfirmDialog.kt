/*
 * Shows a full-screen confirmation dialog with a title, a labelled confirm button and a cancel
 * image button, and sends each choice to caller-supplied lambdas. Back press, the cancel button
 * and a tap on the root view outside the inner panel all go through cancel(), while the confirm
 * button calls onConfirmClicked directly. The inner layout_dialog consumes its own clicks through
 * NoOpClickListener, so taps inside the panel do not count as cancelling.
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
import com.calsania.rooplayfree.R
import lib.core.ui.ViewUtils

/**
 * The dialog never dismisses itself; callers must dismiss it from onConfirmClicked or
 * onCancelClicked. A dialog the system recreates gets no title and no callbacks, and the default
 * ones only dismiss it.
 */
class ConfirmDialog(
    private val title: String = "",
    private val buttonTitle: String = "",
    private val onConfirmClicked: (ConfirmDialog) -> Unit = { it.dismiss() },
    private val onCancelClicked: (ConfirmDialog) -> Unit = { it.dismiss() },
) : DialogFragment() {
    // Back is overridden so it runs the cancel callback instead of the Dialog's default cancel,
    // which would close it without the caller being told.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object :
            Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                this@ConfirmDialog.cancel()
            }
        }
    }

    // Public, so callers can start the cancel path too; it only runs the callback.
    fun cancel() {
        onCancelClicked.invoke(this)
    }

    private lateinit var labelTitle: TextView
    private lateinit var confirmButton: Button
    private lateinit var cancelButton: ImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This has to happen in onCreate, before onCreateDialog reads theme, so the Dialog is
        // built with the full-screen style.
        setStyle(STYLE_NO_TITLE, R.style.StyleFullscreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.dialog_confirm, container, false)

        view.findViewById<View>(R.id.layout_dialog).setOnClickListener(NoOpClickListener)

        labelTitle = view.findViewById(R.id.label_title)
        labelTitle.text = title

        confirmButton = view.findViewById(R.id.button_confirm)
        ViewUtils.initView(confirmButton)
        ViewUtils.styleView(confirmButton)
        confirmButton.text = buttonTitle

        confirmButton.setOnClickListener {
            onConfirmClicked.invoke(this)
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
