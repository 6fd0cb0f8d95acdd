/*
 * Shows a full-screen dialog for one app, identified by the id passed through newInstance, with
 * its card, favourite toggle and two tag lists. onCreateView wires the views, obtains a
 * PlayViewModel scoped to this fragment, asks it to load the app and observes its LiveData to fill
 * the title, card, toggle and lists. Tapping play copies the creation arguments into a result
 * bundle posted to the parent fragment manager under the key "PlayDialog" and then dismisses;
 * cancel, back and taps outside the dialog body only dismiss. On creation it also dismisses other
 * dialog fragments in the same manager that share its tag.
 */
package com.calsania.rooplay.play.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.calsania.rooplay.home.apps.item.AppCardView
import com.calsania.rooplay.home.apps.category.TagLearnAdapter
import com.calsania.rooplay.home.tag.TagPlayAdapter
import com.calsania.rooplayfree.R
import lib.core.ui.ViewUtils

class PlayDialogFragment : DialogFragment() {
    private lateinit var labelTitle: TextView

    private lateinit var layoutApp: AppCardView

    private lateinit var buttonFavourite: ToggleButton

    private lateinit var buttonPlay: Button

    private lateinit var buttonCancel: ImageButton

    private lateinit var tagPlayRecycler: RecyclerView

    private lateinit var tagPlayAdapter: TagPlayAdapter

    private lateinit var tagLearnRecycler: RecyclerView

    private lateinit var tagLearnAdapter: TagLearnAdapter

    private lateinit var viewModel: PlayViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the dialog is created in onCreateDialog, which reads the resulting
        // theme.
        setStyle(STYLE_NO_TITLE, R.style.StyleFullscreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.dialog_play, container, false)
        // Keeps clicks on the dialog body from reaching the root view
        rootView.findViewById<View>(R.id.layout_dialog).setOnClickListener { }

        labelTitle = rootView.findViewById(R.id.label_title)

        layoutApp = AppCardView(rootView.findViewById(R.id.layout_app))

        buttonFavourite = rootView.findViewById(R.id.button_favourite)

        ViewUtils.applyTouchFeedback(buttonFavourite)

        // Listeners reference viewModel, which is assigned further down; they can only fire after
        // onCreateView returns, by which time it is set.
        buttonFavourite.setOnClickListener{ viewModel.toggleFavourite() }

        buttonPlay = rootView.findViewById(R.id.button_play)
        ViewUtils.roundedOutline(buttonPlay)
        ViewUtils.applyTouchFeedback(buttonPlay)

        buttonPlay.setOnClickListener{ sendPlayResult() }

        buttonCancel = rootView.findViewById(R.id.button_cancel)

        ViewUtils.roundedOutline(buttonCancel)

        ViewUtils.applyTouchFeedback(buttonCancel)

        buttonCancel.setOnClickListener{ dismissDialog() }

        //Setup recyclers
        tagPlayRecycler = rootView.findViewById(R.id.recycler_tag_play)

        tagPlayAdapter = TagPlayAdapter(inflater)

        setupTagPlayRecycler()

        tagLearnRecycler = rootView.findViewById(R.id.recycler_tag_learn)

        tagLearnAdapter = TagLearnAdapter(inflater)

        setupTagLearnRecycler()

        // Only taps on the area around the dialog body reach this listener, since the body
        // consumes its own clicks.
        rootView.setOnClickListener{ dismissDialog() }

        // Scoped to this fragment, so the same view model is returned when the view is recreated,
        // but loadApp below is called again each time.
        viewModel = ViewModelProvider(this).get(PlayViewModel::class.java)

        // Throws if no app id argument was set; newInstance always sets one.
        arguments?.getString(ARG_APP_ID)!!
            .let(viewModel::loadApp)

        // Bound to viewLifecycleOwner so the observers stop when the view is destroyed and are not
        // doubled on recreation.
        viewModel.appModel.observe(viewLifecycleOwner, Observer { appItem ->
            val app = appItem.app
            labelTitle.text = app.title
            layoutApp.bind(appItem)
        })

        viewModel.favourite.observe(viewLifecycleOwner, Observer{ favourite ->
            buttonFavourite.isChecked = favourite
        })

        viewModel.tagItems.observe(viewLifecycleOwner, Observer{ tags ->
            tagPlayAdapter.setModels(tags)
        })

        viewModel.categoryItems.observe(viewLifecycleOwner, Observer{tags ->
            tagLearnAdapter.setModels(tags)
        })

        // dismiss all other dialogs
        dismissOtherDialogs()

        return rootView
    }

    /**
     * Routes the back key through dismissDialog, using the theme chosen by setStyle in onCreate.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?) = object : Dialog(requireContext(), theme) {
        override fun onBackPressed() = dismissDialog()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun dismissDialog() = dismiss()

    /**
     * Compares tags with ==, so two dialogs both shown without a tag also count as matching; only
     * this instance survives.
     */
    private fun dismissOtherDialogs() {
        for (fragment in parentFragmentManager.fragments) {
            if (fragment is DialogFragment && fragment.tag == tag && fragment != this) {
                fragment.dismiss()
            }
        }
    }

    /**
     * Lays the play tags out in centred rows that wrap onto further lines when full.
     */
    private fun setupTagPlayRecycler() {
        val context = getContext()

        val layoutManager = FlexboxLayoutManager(context)

        with(layoutManager) {
            setFlexWrap(FlexWrap.WRAP)

            setJustifyContent(JustifyContent.CENTER)

            setFlexDirection(FlexDirection.ROW)

            setAlignItems(AlignItems.CENTER)
        }

        tagPlayRecycler.layoutManager = layoutManager

        tagPlayRecycler.adapter = tagPlayAdapter
    }

    private fun setupTagLearnRecycler() {
        val context = getContext()

        val layoutManager = LinearLayoutManager(context)

        layoutManager.setOrientation(RecyclerView.VERTICAL)

        tagLearnRecycler.layoutManager = layoutManager

        tagLearnRecycler.adapter = tagLearnAdapter
    }

    /**
     * Missing arguments yield null values in the result; the location argument is sent under
     * APP_CATEGORY. Whoever registered a fragment result listener for "PlayDialog" on the same
     * manager receives it.
     */
    private fun sendPlayResult(){
        val args = arguments
        val result = Bundle().apply {
            putString(APP_ID, args?.getString(ARG_APP_ID))
            putString(APP_NAME, args?.getString(ARG_APP_NAME))
            putString(APP_CATEGORY, args?.getString(ARG_APP_LOCATION))
            putString(APP_URL, args?.getString(ARG_APP_URL))
            putString(APP_ASPECTRATIO, args?.getString(ARG_APP_ASPECT))
        }
        parentFragmentManager.setFragmentResult("PlayDialog", result)
        dismissDialog()
    }

    /**
     * Public constants are the keys of the result bundle; the private ones are the argument keys
     * used between newInstance and this fragment.
     */
    companion object FACTORY {
        const val APP_ID = "APP_ID"
        const val APP_NAME = "APP_NAME"
        const val APP_URL = "APP_URL"
        const val APP_CATEGORY = "APP_CATEGORY"
        const val APP_ASPECTRATIO = "APP_ASPECTRATIO"

        private const val ARG_APP_ID = "appId"
        private const val ARG_APP_NAME = "appName"
        private const val ARG_APP_URL= "appUrl"
        private const val ARG_APP_LOCATION= "location"
        private const val ARG_APP_ASPECT= "appAspect"

        fun newInstance(appId: String, appName: String, location: String, appUrl: String, appAspect: String) = PlayDialogFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_APP_ID, appId)
                putString(ARG_APP_NAME, appName)
                putString(ARG_APP_LOCATION, location)
                putString(ARG_APP_URL, appUrl)
                putString(ARG_APP_ASPECT, appAspect)
            }
        }
    }
}
