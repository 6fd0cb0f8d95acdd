/*
 * Checks the purchase paths out of the subscription offer: the interstitial that a signed-in
 * non-subscriber lands on, and the dialog that a locked app raises on Home. Billing's answer is
 * chosen with setPaid before a buy button is tapped, and the result is confirmed on the server
 * through subscribedOnServer, not only on screen. openOffer sets the controller and activity
 * fields that on and the waits use, so every test calls it first.
 */
package com.calsania.rooplay.view.account

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.testing.AppTest
import com.calsania.rooplay.view.home.CombinedHomeFragment
import com.calsania.rooplay.view.home.HomeViewModel
import com.calsania.rooplayfree.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.util.UUID

/** The subscription offer (interstitial and the locked app's dialog) with the billing stand-in. */
class SubscriptionOfferTest : AppTest() {
    private lateinit var controller: ActivityController<*>
    private lateinit var activity: FragmentActivity
    /**
     * A getter, so each use reads the container's current online manager.
     */
    private val online get() = AppContainer.get().onlineManager
    private val monthly = "rooplay.subscription.monthly"
    private val yearly = "rooplay.subscription.yearly"

    /** A signed-in non-subscriber with a remembered profile, started: the app opens on the offer. */
    private fun openOffer(): View {
        emailAccount(newEmail())
        rememberProfile()
        controller = launch()
        activity = controller.get() as FragmentActivity
        return waitForScreen(activity, "InterstitialFragment").requireView()
    }

    /** Asks the server afresh whether the signed-in account is subscribed. */
    private fun subscribedOnServer(): Boolean {
        var done = false
        // Cleared first so that a true value can only come from the fresh InitUser reply.
        online.rpSubscription.isSubscribed = false
        online.InitUser({ done = true }, { fail("init: $it") })
        waitUntil("init") { done }
        return online.rpSubscription.isSubscribed
    }

    private fun on(name: String) = assertEquals(name, screen(activity)!!.javaClass.simpleName)

    @Test
    fun anUnpaidPurchaseSaysWhyAndStaysThenSkippingGoesHome() {
        val view = openOffer()
        // setPaid is not called here, so the purchase is not completed and the offer explains this
        // with an alert.
        click(view, R.id.button_subscribe_monthly)
        assertEquals("The purchase was not completed, so no subscription was started.", takeAlert(activity))
        on("InterstitialFragment")
        assertFalse(subscribedOnServer())
        // Skipping still works after a failed purchase.
        click(view, R.id.button_continue)
        waitForScreen(activity, "HomeFragment")
    }

    @Test
    fun aPaidPurchaseSubscribesOnTheServerAndMovesToProfileSelect() {
        val view = openOffer()
        // The token follows the same paid-product-UUID form that subscribe() uses.
        AppContainer.get().billing.setPaid("paid-$yearly-${UUID.randomUUID()}")
        // Clicked directly so the spinner and the ignored skip can be checked while the purchase
        // is still being recorded.
        view.findViewById<View>(R.id.button_subscribe_yearly).performClick()
        // While the purchase is recorded the spinner shows and skipping is ignored.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.progress).visibility)
        view.findViewById<View>(R.id.button_continue).performClick()
        // Landing on profile select, not Home, shows that the skip tap was dropped.
        waitForScreen(activity, "ProfileSelectFragment")
        assertFalse(online.IsAppLocked("1003"))
        assertTrue(subscribedOnServer())
    }

    @Test
    @Config(qualifiers = "w1024dp-h2048dp")
    fun theLockedAppsDialogBuysTheSubscriptionAndTheAppThenOpens() {
        click(openOffer(), R.id.button_continue)
        val home = waitForScreen(activity, "HomeFragment")
        val host = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager
        // Waits for the home grid's adapter to hold five apps so that rows 0 and 2 can be looked
        // up.
        waitUntil("app grid") { home.childFragmentManager.fragments.any { it is CombinedHomeFragment && it.view?.findViewById<RecyclerView>(R.id.recycler_app)?.adapter?.itemCount == 5 } }
        val grid = home.childFragmentManager.fragments.first { it is CombinedHomeFragment }.requireView().findViewById<RecyclerView>(R.id.recycler_app)
        val row = { position: Int -> grid.findViewHolderForAdapterPosition(position)!!.itemView }
        assertEquals(View.GONE, row(0).findViewById<View>(R.id.image_lock).visibility)
        assertEquals(View.VISIBLE, row(2).findViewById<View>(R.id.image_lock).visibility)
        val tapLockedApp = { row(2).performClick() }

        // Back closes the offer through the callback, which moves the start-up dialogs on.
        tapLockedApp()
        waitUntil("subscribe dialog") { (host.findFragmentByTag("dialog-subscribe") as DialogFragment?)?.view != null }
        // The locked app raises the offer and not the play dialog.
        assertNull(host.findFragmentByTag("dialog-play"))
        pressBack(host.findFragmentByTag("dialog-subscribe") as DialogFragment)
        waitUntil("next start-up dialog") { host.findFragmentByTag("dialog-challenge") != null }
        assertNull(host.findFragmentByTag("dialog-subscribe"))

        tapLockedApp()
        waitUntil("subscribe dialog") { (host.findFragmentByTag("dialog-subscribe") as DialogFragment?)?.view != null }
        val dialog = host.findFragmentByTag("dialog-subscribe") as DialogFragment
        AppContainer.get().billing.setPaid("paid-$monthly-${UUID.randomUUID()}")
        click(dialog.requireView(), R.id.button_subscribe_monthly)
        // The client's flag flips once the purchase is recorded; the dialog stays open until
        // Cancel is tapped.
        waitUntil("subscribed") { online.rpSubscription.isSubscribed }
        click(dialog.requireView(), R.id.button_cancel)
        waitUntil("dialog closed") { host.findFragmentByTag("dialog-subscribe") == null }

        tapLockedApp()
        // Tapping the same app now opens the play dialog, since it is no longer locked.
        waitUntil("play dialog") { host.findFragmentByTag("dialog-play") != null }
        assertTrue(subscribedOnServer())
    }

    @Test
    @Config(qualifiers = "w1024dp-h2048dp")
    fun aRotationBringsTheLockedAppsOfferBackAndItStillCloses() {
        click(openOffer(), R.id.button_continue)
        // Selecting through the view model raises the offer without needing the grid.
        ViewModelProvider(waitForScreen(activity, "HomeFragment"))[HomeViewModel::class.java].selectApp("1003")
        val offer = { activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.findFragmentByTag("dialog-subscribe") as DialogFragment? }
        waitUntil("subscribe dialog") { offer()?.view != null }
        // The offer lambda reads the activity field, so reassigning the field here makes later
        // lookups search the recreated activity.
        activity = controller.recreate().get() as FragmentActivity
        waitUntil("subscribe dialog restored") { offer()?.view != null }
        click(offer()!!.requireView(), R.id.button_cancel)
        waitUntil("subscribe dialog closed") { offer() == null }
    }

    @Test
    fun aPurchaseTheServerRefusesShowsItsAnswerAndStays() {
        // The purchase token already serves another account.
        val token = "paid-$monthly-${UUID.randomUUID()}"
        // This first account subscribes with the token; openOffer then signs up a second account,
        // whose purchase returns that same token.
        emailAccount(newEmail())
        subscribe(monthly, token)
        val view = openOffer()
        AppContainer.get().billing.setPaid(token)
        click(view, R.id.button_subscribe_monthly)
        // The server's result code for the reused token is shown as it is.
        assertEquals("Failure_Purchase_In_Use", takeAlert(activity))
        on("InterstitialFragment")
        assertFalse(subscribedOnServer())
    }
}
