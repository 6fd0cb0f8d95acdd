/*
 * Shows a full-screen, untitled game menu dialog with a home button and a close button. It reports
 * the button used to the parent fragment manager as a fragment result under one request key. The
 * back key takes the same path as the close button. Each report puts a single action string in the
 * result bundle and then dismisses the dialog.
 */
package com.calsania.rooplay.game.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.calsania.rooplayfree.R
import lib.core.ui.ViewUtils

class GameDialogFragment :
    DialogFragment() {

    private lateinit var homeButton: ImageButton
    private lateinit var closeButton: ImageButton

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Overriding onBackPressed sends back presses through notifyClose instead of a plain
        // cancel, so the parent still receives a close result.
        return object: Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                notifyClose()
            }
        }
    }

    fun notifyClose() {
        // The result is set before dismiss. A listener for this request key reads the action
        // string to tell close apart from home.
        parentFragmentManager.setFragmentResult(RESULT_REQUEST_KEY, bundleOf(RESULT_ACTION to RESULT_ACTION_ON_CLOSE))
        dismiss()
    }

    fun notifyHome() {
        parentFragmentManager.setFragmentResult(RESULT_REQUEST_KEY, bundleOf(RESULT_ACTION to RESULT_ACTION_ON_HOME))
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs in onCreate, before onCreateDialog reads theme for the Dialog built above, so
        // the dialog gets the fullscreen style.
        setStyle(STYLE_NO_TITLE, R.style.StyleFullscreenDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_game, container, false)

        homeButton = view.findViewById(R.id.button_home)
        ViewUtils.applyTouchFeedback(homeButton)
        homeButton.setOnClickListener { notifyHome() }

        closeButton = view.findViewById(R.id.button_close)
        ViewUtils.applyTouchFeedback(closeButton)
        closeButton.setOnClickListener { notifyClose() }

        return view
    }

    companion object {

        /**
         * The keys are private, so a listener has to match these literal values.
         */
        private const val RESULT_REQUEST_KEY = "DialogGame"
        private const val RESULT_ACTION = "action"
        private const val RESULT_ACTION_ON_CLOSE = "onCloseClicked"
        private const val RESULT_ACTION_ON_HOME = "onHomeClicked"

    }

}
