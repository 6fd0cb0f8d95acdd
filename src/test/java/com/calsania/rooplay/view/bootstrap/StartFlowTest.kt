/*
 * Checks where the app lands on launch: Intro for a new install, Upgrade when the client version
 * is below the server minimum, and an error dialog when the server is unreachable. A stored
 * account lands on the offer, profile select or Home, depending on its subscription and profile.
 * Settings are changed through runtimeConfig before launch() so that start-up reads them.
 */
package com.calsania.rooplay.view.bootstrap

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.calsania.lucy.client.healthcheck.dto.HealthcheckResponse
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.testing.AppTest
import com.calsania.rooplayfree.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.net.ServerSocket

class StartFlowTest : AppTest() {
    /**
     * Tears the activity down after the screen appears so the next launch in the same test starts
     * afresh.
     */
    private fun startsOn(screen: String) {
        val controller = launch()
        waitForScreen(controller.get(), screen)
        controller.pause().stop().destroy()
    }

    @Test
    fun newInstallStartsOnBootstrapThenIntro() {
        waitForScreen(launch().get(), "IntroFragment")
    }

    @Test
    fun agreementLinkOpensTheContentPageForItsKey() {
        val activity = launch().get()
        click(waitForScreen(activity, "IntroFragment").requireView(), R.id.button_account_create)
        val terms = waitForScreen(activity, "AccountCreateFragmentAgreement").requireView().findViewById<TextView>(R.id.label_terms)
        (terms.text as Spanned).getSpans(0, terms.text.length, ClickableSpan::class.java).last().onClick(terms)
        val page = waitForScreen(activity, "InfoFragment").requireView()
        assertEquals("Terms of Service", page.findViewById<TextView>(R.id.label_toolbar_title).text.toString())
        assertEquals(activity.getString(R.string.content_terms), page.findViewById<TextView>(R.id.label_content).text.toString())
        click(page, R.id.button_back)
        waitForScreen(activity, "AccountCreateFragmentAgreement")
    }

    @Test
    fun clientBelowServerMinimumGoesToUpgradeWhichOpensTheStore() {
        // A version of 0 sits below the minimum, which the check reports as 1.
        AppContainer.get().runtimeConfig.put("client.Version", "0")
        val activity = launch().get()
        val upgrade = waitForScreen(activity, "UpgradeFragment")
        val check = AppContainer.get().clientManager.healthcheckClient.Healthcheck!!
        // Pairs are compared so that one assert covers both the result and the minimum.
        assertEquals(HealthcheckResponse.NeedsUpgrade to 1, check.getResult() to check.clientTypeVersionMin)
        click(upgrade.requireView(), R.id.button_upgrade)
        assertEquals("market://details?id=${activity.packageName}", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun storedAccountLogsInAndRoutesBySubscriptionAndProfile() {
        storedAccount()
        startsOn("InterstitialFragment")
        // Subscribing moves the start from the offer to profile select, and a remembered profile
        // then moves it to Home.
        storedAccount(subscribed = true)
        startsOn("ProfileSelectFragment")
        storedAccount(subscribed = true, profile = true)
        startsOn("HomeFragment")
    }

    @Test
    fun serverDownShowsErrorWhoseButtonRetriesTheHealthcheck() {
        // Port 0 makes the OS pick a free port, and closing the socket leaves nothing listening
        // there, so the healthcheck fails.
        val port = ServerSocket(0).use { it.localPort }
        AppContainer.get().runtimeConfig.put("client.ServerUrl", "http://127.0.0.1:$port/")
        val activity = launch().get()
        val host = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager
        waitUntil("error dialog") { host.findFragmentByTag("ErrorDialog") != null }
        val dialog = host.findFragmentByTag("ErrorDialog") as DialogFragment

        // Starting the stub server on that same port makes the retry succeed.
        val server = StubServer().apply { start(port) }
        try {
            click(dialog.requireView(), R.id.button_confirm)
            waitForScreen(activity, "IntroFragment")
        } finally {
            server.stop()
        }
    }
}
