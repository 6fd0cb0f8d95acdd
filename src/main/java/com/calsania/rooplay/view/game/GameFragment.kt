/*
 * Hosts a running app. onCreate reports the play's start to the activity-scoped GameViewModel and
 * listens for the game menu's result. onCreateView loads the app's page and sizes the web view
 * once the layout is measured. Back and the menu button both show the menu dialog. Its
 * "onHomeClicked" result runs endPlay, which reports the end before popping back so home can
 * observe the answer. The app id, page and aspect ratio all come from the fragment's arguments.
 */
package com.calsania.rooplay.view.game

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import androidx.activity.OnBackPressedCallback
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.calsania.rooplay.game.dialog.GameDialogFragment
import com.calsania.rooplay.play.dialog.PlayDialogFragment
import com.calsania.rooplayfree.R

/**
 * Plays one app: its page (APP_URL of the play dialog's result) in a web view sized to
 * APP_ASPECTRATIO. Back and the menu button open the game menu; Home there ends the play and
 * returns to home, Close goes on playing.
 */
class GameFragment : Fragment() {
    private lateinit var viewModel: GameViewModel
    private lateinit var webView: WebView
    private lateinit var menuButton: ImageButton

    /**
     * Empty when the arguments hold no id.
     */
    private val appId: String get() = arguments?.getString(PlayDialogFragment.APP_ID) ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to the activity, so the view model and the play-end answer it posts outlive this
        // fragment for home to observe.
        viewModel = ViewModelProvider(requireActivity()).get(GameViewModel::class.java)
        // Once per play: a fragment restored after recreation goes on with the same play.
        if (savedInstanceState == null) {
            viewModel.playStart(appId)
        }

        setFragmentResultListener("DialogGame") { _, bundle ->
            // onCloseClicked only closes the menu, and the game goes on.
            if (bundle.getString("action") == "onHomeClicked") {
                endPlay()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_game, container, false)

        webView = view.findViewById(R.id.web_game)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Links open inside the game view instead of a browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(arguments?.getString(PlayDialogFragment.APP_URL) ?: "")
        // Sizing needs the laid-out root, because before layout its width and height are 0.
        view.doOnLayout { fitToAspect(it) }

        menuButton = view.findViewById(R.id.button_menu)
        menuButton.setOnClickListener { openMenu() }

        // Tied to the view's lifecycle, so the callback is removed along with the view. While it
        // is registered, back never leaves the game directly.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                openMenu()
            }
        })

        return view
    }

    override fun onDestroyView() {
        webView.destroy()
        super.onDestroyView()
    }

    /**
     * The largest size of the aspect ratio ("16:9") that fits the screen; a missing or malformed
     * ratio leaves the page filling the screen.
     */
    private fun fitToAspect(root: View) {
        // "16:9" splits to [16, 9]. A part that is not a number is dropped, so "16x9" leaves fewer
        // than two values and the method returns early.
        val ratio = (arguments?.getString(PlayDialogFragment.APP_ASPECTRATIO) ?: "").split(":").mapNotNull { it.trim().toFloatOrNull() }
        if (ratio.size != 2 || ratio[0] <= 0f || ratio[1] <= 0f) return

        // Example: a root of 1080x1920 with "16:9" gives scale min(67.5, 213.3) = 67.5, so the web
        // view becomes 1080x607.
        val scale = minOf(root.width / ratio[0], root.height / ratio[1])
        webView.layoutParams = webView.layoutParams.apply {
            width = (ratio[0] * scale).toInt()
            height = (ratio[1] * scale).toInt()
        }
    }

    private fun openMenu() {
        GameDialogFragment().show(parentFragmentManager, "dialog-game")
    }

    private fun endPlay() {
        // Reported before leaving, so the answer still reaches the activity-scoped view model.
        viewModel.playEnd(appId)
        findNavController().popBackStack()
    }
}
