/*
 * Shows a full-screen welcome dialog with the account profile's avatar and formatted name.
 * onCreateView finds and styles the views first. It then asks an AccountViewModel to refresh and
 * observes its profile data. Each profile update refills both the avatar and the name. The
 * observer is tied to the view's lifecycle, so updates stop when the view is destroyed.
 */
package com.calsania.rooplay.welcome

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.util.ProfileNameFormatter
import com.calsania.rooplay.util.avatarImage
import com.calsania.rooplay.viewmodel.AccountViewModel
import com.calsania.rooplayfree.R
import lib.core.ui.ViewUtils

/**
 * Continue, cancel, back and outside taps all end in the same callback, and the caller owns
 * dismissal. A dialog the system recreates gets no callback, and the default one only dismisses it.
 */
class WelcomeDialogFragment(private val _onCancelClicked: (WelcomeDialogFragment) -> Unit = { it.dismiss() }) : DialogFragment() {
    // Both are read from AppContainer when the fragment object is built. avatarMapper is used only
    // to turn an avatar's avatarImage() value into a drawable resource ID.
    private val rpUserClient = AppContainer.get().onlineManager.rpUser
    private val avatarMapper = AppContainer.get().appSession

    private lateinit var _accountViewModel: AccountViewModel
    private lateinit var _imageAvatar: ImageView
    private lateinit var _labelProfileName: TextView
    private lateinit var _buttonContinue: Button
    private lateinit var _buttonCancel: ImageButton

    fun cancel() {
        this._onCancelClicked(this);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.StyleFullscreenDialog);
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_welcome, container, false);
        // The root fills the screen behind the dialog body, so a tap outside layout_dialog
        // cancels.
        view.setOnClickListener{ cancel(); }
        // Consume clicks on the dialog body so they don't reach the dismissing background
        view.findViewById<View>(R.id.layout_dialog).setOnClickListener { }

        this._imageAvatar = view.findViewById(R.id.image_avatar)
        ViewUtils.applyStyle(this._imageAvatar);

        this._labelProfileName = view.findViewById(R.id.label_name)

        this._buttonContinue = view.findViewById(R.id.button_continue)
        ViewUtils.applyStyle(this._buttonContinue);
        ViewUtils.applyTouchFeedback(this._buttonContinue);
        this._buttonContinue.setOnClickListener{ cancel(); }

        this._buttonCancel = view.findViewById(R.id.button_cancel)
        ViewUtils.applyStyle(this._buttonCancel);
        ViewUtils.applyTouchFeedback(this._buttonCancel);
        this._buttonCancel.setOnClickListener{ cancel(); }

        this._accountViewModel = ViewModelProvider(this).get(AccountViewModel::class.java)
        // The refresh is requested each time the view is created, including after a configuration
        // change, before the observer is attached.
        this._accountViewModel.refresh();
        // viewLifecycleOwner stops delivery once the view is destroyed, so the lateinit views are
        // only written while they belong to a live view.
        this._accountViewModel.getProfile().observe(viewLifecycleOwner) {
            // Fall back to the default avatar when the profile's avatar is unknown
            val avatar = rpUserClient.GetAvatarById(it.avatar) ?: rpUserClient.avatarDefault
            // The resource ID is looked up from avatarImage() at each update, so a changed avatar
            // replaces the old icon.
            val iconResId = this.avatarMapper.getResourceId(avatar.avatarImage())
            this._imageAvatar.setImageResource(iconResId)
            this._labelProfileName.text = ProfileNameFormatter.format(it)
        }

        return view;
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Overrides back handling so the back key reaches cancel() and the caller's callback
        // instead of dismissing the dialog directly.
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                this@WelcomeDialogFragment.cancel()
            }
        }
    }
}
