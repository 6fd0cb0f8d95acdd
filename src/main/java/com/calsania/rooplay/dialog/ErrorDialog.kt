/*
 * Shows a full-screen error message and reports the error code when the user closes it, through
 * the fragment result API. newInstance stores the code and message in the arguments bundle, which
 * survives recreation, and onCreateView reads them back. Back, confirm, cancel and a tap on the
 * root outside the inner panel each publish the code under the request key "ErrorDialog" to the
 * parent fragment manager and then dismiss.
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
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.calsania.rooplayfree.R
import lib.core.ui.ViewUtils

class ErrorDialog : DialogFragment() {
    companion object {
        /**
         * Use this rather than the bare constructor, because onCreateView requires the errorCode
         * argument and throws if it is absent.
         */
        fun newInstance(errorCode: String, message: String): ErrorDialog {
            return ErrorDialog().apply {
                arguments = Bundle().apply {
                    putString("errorCode", errorCode)
                    putString("msg", message)
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object :
            Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                reportResultAndDismiss()
            }
        }
    }

    fun reportResultAndDismiss() {
        // The listener registered for "ErrorDialog" on parentFragmentManager gets a bundle whose
        // "errorCode" entry is the stored code, and the result is set before dismiss runs.
        parentFragmentManager.setFragmentResult(
            "ErrorDialog",
            bundleOf("errorCode" to errorCode)
        )
        dismiss()
    }

    private lateinit var errorCode: String

    private lateinit var labelTitle: TextView
    private lateinit var confirmButton: Button
    private lateinit var cancelButton: ImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_TITLE, R.style.StyleFullscreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.dialog_error, container, false)
        view.findViewById<View>(R.id.layout_dialog).setOnClickListener(NoOpClickListener)

        // The non-null assertion makes a missing errorCode throw NullPointerException here.
        errorCode = arguments?.getString("errorCode")!!

        labelTitle = view.findViewById(R.id.label_title)
        // A missing msg leaves the title empty rather than failing.
        labelTitle.text = arguments?.getString("msg")

        confirmButton = view.findViewById(R.id.button_confirm)
        ViewUtils.initView(confirmButton)
        ViewUtils.styleView(confirmButton)
        confirmButton.setOnClickListener {
            reportResultAndDismiss()
        }

        cancelButton = view.findViewById(R.id.button_cancel)
        ViewUtils.initView(cancelButton)
        ViewUtils.styleView(cancelButton)

        cancelButton.setOnClickListener {
            reportResultAndDismiss()
        }

        view.setOnClickListener {
            reportResultAndDismiss()
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
