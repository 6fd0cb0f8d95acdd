/*
 * Runs the startup screen: once its view exists, it asks the activity-scoped BootstrapViewModel
 * for a health check and reacts to the LiveData that the view model publishes. An "Ok" result with
 * a stored user secret, or with the anonymous config flag set, asks the view model to proceed;
 * otherwise the screen navigates to the intro screen, or to the upgrade screen on "NeedsUpgrade".
 * A proceed request plays an optional splash video and then routes to home, profile selection or
 * interstitial based on subscription and profile state. Fragment results under the "ErrorDialog"
 * key either retry the health check or repeat the proceed decision.
 */
package com.calsania.rooplay.view.bootstrap

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator
import com.calsania.lucy.client.IClientManager
import com.calsania.lucy.client.healthcheck.dto.HealthcheckResponse
import com.calsania.lucy.client.rpsubscription.RpSubscriptionClient
import com.calsania.lucy.client.rpuser.RpUserClient
import com.calsania.rooplay.dialog.ErrorDialog
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.util.AlertHelper
import com.calsania.rooplay.util.VersionFormatter
import com.calsania.rooplay.error.ServiceError
import com.calsania.rooplayfree.R

class BootstrapFragment : Fragment() {
    // AppContainer
    private val settings = AppContainer.get().config
    private val appSession = AppContainer.get().appSession

    /**
     * These clients come from the shared AppContainer when the fragment is constructed, so they
     * outlive any single view of this fragment.
     */
    private val clientManager: IClientManager = AppContainer.get().clientManager
    private val rpUserClient: RpUserClient = AppContainer.get().onlineManager.rpUser
    private val rpSubscriptionClient: RpSubscriptionClient = AppContainer.get().onlineManager.rpSubscription

    private lateinit var _labelVersion: TextView

    private lateinit var _progressLoad: CircularProgressIndicator

    /**
     * Obtained with the activity as owner, so this fragment's views share one instance with the
     * activity and any view recreation.
     */
    private lateinit var _viewModel: BootstrapViewModel

    private lateinit var _splashVideoView: VideoView
    private lateinit var _splashOverlay: View
    private lateinit var _loadingProgressLayer: View

    private fun handleHealthcheck(healthcheck: HealthcheckResponse) {
        // Results other than "Ok" and "NeedsUpgrade" fall through and do nothing, leaving the
        // screen waiting.
        when (healthcheck.getResult()) {
            "Ok" -> {
                // The intro is skipped only when the config value is exactly the string "true".
                val skipIntro = AppContainer.get().config.getValue("client.Anonymous") == "true"
                if (clientManager.storedUserSecret.isNotEmpty() || skipIntro) {
                    _viewModel.proceed()
                } else {
                    findNavController().navigate(R.id.action_fragmentBootstrap_to_fragmentIntro)
                }
            }
            "NeedsUpgrade" -> {
                findNavController().navigate(R.id.action_fragmentBootstrap_to_fragmentUpgrade)
            }
        }
    }

    private fun showLoginFailure(error: ServiceError) {
        ErrorDialog.newInstance("LoginFailure", error.description).show(parentFragmentManager, "ErrorDialog")
    }

    private fun onHealthcheckError(error: ServiceError) {
        AlertHelper.showAlert(this, "HealthcheckError", error.description)
    }

    private fun proceedToNextScreen() {
        // Navigation runs inside the splash callback, so it waits for the video to finish, or runs
        // at once when there is no video.
        playSplashVideo {
            if (rpSubscriptionClient.getIsSubscribed()) {
                if (rpUserClient.isProfileSelected) {
                    findNavController().navigate(R.id.action_fragmentBootstrap_to_fragmentHome)
                } else {
                    findNavController().navigate(R.id.action_fragmentBootstrap_to_fragmentProfileSelect)
                }
            } else {
                findNavController().navigate(R.id.action_fragmentBootstrap_to_fragmentInterstitial)
            }
        }
    }


    private fun playSplashVideo(onFinished: () -> Unit) {
        val videoId = appSession.getResourceId("@raw/splash")
        // A resource id of 0 means no splash video, which takes the else branch.
        val hasSplashVideo = videoId != 0
        if (hasSplashVideo) {
            val uri = Uri.parse("android.resource://${activity?.packageName}/$videoId")
            _splashVideoView.setVideoURI(uri)
            val fadeColor = Color.parseColor(AppContainer.get().config.getValue("client.SplashBackgroundColor", "#FFFFFF"))
            _splashOverlay.setBackgroundColor(fadeColor)
            // The overlay stays hidden until the player is prepared, so its color never shows
            // before playback starts.
            _splashOverlay.visibility = View.INVISIBLE

            // Both layers are hidden before onFinished runs, so the next screen is not covered by
            // the overlay or the loading indicator.
            _splashVideoView.setOnCompletionListener {
                _splashOverlay.visibility = View.GONE
                _loadingProgressLayer.visibility = View.GONE
                onFinished()
            }

            // When prepared, the video fades in from transparent, is cropped to fill the view, and
            // starts polling for the final fade.
            _splashVideoView.setOnPreparedListener { mp ->
                _splashVideoView.alpha = 0f
                _splashVideoView.animate().alpha(1f)
                mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                _splashVideoView.start()
                _splashOverlay.visibility = View.VISIBLE
                _loadingProgressLayer.visibility = View.GONE

                // Polls the playback position and fades the overlay out during the last 300 ms of the video
                fun checkSplashProgress() {
                    val duration = _splashVideoView.duration
                    // Example: for a 3000 ms video, the fade starts once the position reaches 2700
                    // ms. Because polling runs every 10 ms, the fade begins at most about one poll
                    // after that point. Color.WHITE and 0x00FFFFFF gives white with zero alpha, so
                    // the overlay fades from the configured color to fully transparent over 300
                    // ms.
                    if (_splashVideoView.currentPosition >= duration - 300) {
                        val colorFade = ObjectAnimator.ofInt(_splashOverlay, "backgroundColor", fadeColor, Color.WHITE and 0x00FFFFFF).apply {
                            setEvaluator(ArgbEvaluator())
                            setDuration(300)
                            setStartDelay(0)
                        }
                        colorFade.start()
                    } else {
                        // Handler() binds to the current thread's looper, here the main thread.
                        // Polling stops once the fade has been started.
                        Handler().postDelayed({
                            checkSplashProgress()
                        }, 10)
                    }
                }
                Handler().postDelayed({
                    checkSplashProgress()
                }, 10)
            }
        } else {
            // With no video, the loading layer stays visible and onFinished runs at once.
            _splashOverlay.visibility = View.GONE
            _loadingProgressLayer.visibility = View.VISIBLE
            onFinished()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val requestKey = "ErrorDialog"
        // This listener is registered in onCreate, before any view exists, so a result that
        // arrives while the view is being recreated is still received.
        setFragmentResultListener(requestKey) { _: String, bundle: Bundle ->
            val result = bundle.getString("errorCode");
            when(result) {
                "HealthcheckError" -> {
                    // retry again
                    _viewModel.checkHealth()
                }
                "LoginFailure" -> {
                    // This repeats the decision from handleHealthcheck's "Ok" branch, so a
                    // dismissed login error continues startup the same way.
                    val skipIntro = AppContainer.get().config.getValue("client.Anonymous") == "true"

                    if (clientManager.storedUserSecret.isNotEmpty() || skipIntro) {
                        _viewModel.proceed()
                    } else {
                        findNavController().navigate(R.id.action_fragmentBootstrap_to_fragmentIntro)
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_bootstrap, container, false)

        // Setup Progress Bar
        _progressLoad = view.findViewById(R.id.progress_load)
        _progressLoad.setAnimationEnabled(true)

        // Setup Version Label
        _labelVersion = view.findViewById(R.id.label_version)
        _labelVersion.text = VersionFormatter.format(settings)

        // Setup ViewModel
        _viewModel = ViewModelProvider(requireActivity()).get(BootstrapViewModel::class.java)

        // Observers are tied to viewLifecycleOwner, so they detach when the view is destroyed. The
        // progress value is read on a scale of 0 to 100.
        _viewModel.progress.observe(viewLifecycleOwner) {
            _progressLoad.setProgress(it.toDouble(), 100.0)
        }
        _viewModel.healthcheck.observe(viewLifecycleOwner) {
            handleHealthcheck(it)
        }
        _viewModel.error.observe(viewLifecycleOwner) {
            onHealthcheckError(it)
        }
        _viewModel.proceedRequest.observe(viewLifecycleOwner) {
            proceedToNextScreen()
        }
        _viewModel.loginError.observe(viewLifecycleOwner) {
            showLoginFailure(it)
        }

        // Splash components
        _splashVideoView = view.findViewById(R.id.splashVideoView)
        _splashOverlay = view.findViewById(R.id.splash_overlay)
        _loadingProgressLayer = view.findViewById(R.id.loading_layout)

        // The health check starts only after every observer is attached, so its result reaches
        // handleHealthcheck. It runs again each time the view is created.
        _viewModel.checkHealth()

        return view
    }

    companion object
}
