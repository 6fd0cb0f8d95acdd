/*
 * Shows a text page built from its fragment arguments. The title goes into the toolbar header. The
 * text is found by building a string resource name and resolving it through AppSession when the
 * view is created. The back button pops the navigation back stack.
 */
package com.calsania.rooplay.view.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.ui.header.ToolbarHeader
import com.calsania.rooplayfree.R

/**
 * A page of text: the title comes in CONTENT_TITLE, and CONTENT_KEY ("privacy", "terms") names
 * the string resource content_<key> that holds the text.
 */
class InfoFragment : Fragment() {
    private val appSession = AppContainer.get().appSession

    private lateinit var header: ToolbarHeader
    private lateinit var contentLabel: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_info, container, false)

        header = ToolbarHeader(view.findViewById(R.id.toolbar))
        // A missing title argument shows an empty title.
        header.setTitle(arguments?.getString(CONTENT_TITLE) ?: "")
        header.backButton.setOnClickListener { findNavController().popBackStack() }

        // An unknown key has no string and leaves the page empty.
        contentLabel = view.findViewById(R.id.label_content)
        // With no CONTENT_KEY argument the concatenation yields a name ending in "null".
        val textId = appSession.getResourceId("@string/content_" + arguments?.getString(CONTENT_KEY))
        if (textId != 0) {
            contentLabel.setText(textId)
        }

        return view
    }

    companion object {
        /**
         * Callers put the title and the content key into the fragment's Bundle under these keys.
         */
        const val CONTENT_TITLE = "CONTENT_TITLE"
        const val CONTENT_KEY = "CONTENT_KEY"
    }
}
