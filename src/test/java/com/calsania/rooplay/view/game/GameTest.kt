/*
 * Plays an app from Home into the game screen and checks what ending a play does: the reward
 * dialog, its survival across a rotation, and the progress the server records. playFromHome
 * selects the app through the home view model and presses Play, and the game menu is reached with
 * back or the menu button. Progress is read back with SelectProfile on the remembered profile, so
 * the assertions see the server's state rather than the screen's.
 */
package com.calsania.rooplay.view.game

import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.reward.dialog.ChallengeCompleteDialog
import com.calsania.rooplay.testing.AppTest
import com.calsania.rooplay.view.bootstrap.await
import com.calsania.rooplay.view.bootstrap.storedAccount
import com.calsania.rooplay.view.home.HomeViewModel
import com.calsania.rooplayfree.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

class GameTest : AppTest() {
    private val rpUser get() = AppContainer.get().onlineManager.rpUser

    /**
     * Dialogs are looked up in the child manager of the current navigation fragment; the !! fails
     * the test if none is set.
     */
    private fun host(activity: FragmentActivity) = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager

    private fun rewards(activity: FragmentActivity) = host(activity).fragments.filterIsInstance<ChallengeCompleteDialog>()

    /** Picks the app on home, presses Play in the play dialog and returns the game screen. */
    private fun playFromHome(activity: FragmentActivity, home: Fragment, appId: String): Fragment {
        ViewModelProvider(home)[HomeViewModel::class.java].selectApp(appId)
        // Waits for the dialog's view, since a button can only be clicked once the view is
        // inflated.
        waitUntil("play dialog") { host(activity).findFragmentByTag("dialog-play")?.view != null }
        click(host(activity).findFragmentByTag("dialog-play")!!.requireView(), R.id.button_play)
        return waitForScreen(activity, "GameFragment")
    }

    private fun openMenuAndPress(activity: FragmentActivity, button: Int) {
        waitUntil("game menu") { host(activity).findFragmentByTag("dialog-game")?.view != null }
        click(host(activity).findFragmentByTag("dialog-game")!!.requireView(), button)
    }

    @Test
    fun playingAFreeAppEndsInTheReward() {
        storedAccount(subscribed = true, profile = true)
        val controller = launch()
        val activity = controller.get()
        val game = playFromHome(activity, waitForScreen(activity, "HomeFragment"), "1001")
        val page = game.requireView().findViewById<WebView>(R.id.web_game)
        // The web view must load the URL that the app cache holds for this app.
        assertEquals(AppContainer.get().onlineManager.rpApp.cache.GetAppById("1001")!!.url, shadowOf(page).lastLoadedUrl)

        // Close goes back to the game; back opens the menu again, and Home ends the play.
        click(game.requireView(), R.id.button_menu)
        openMenuAndPress(activity, R.id.button_close)
        assertEquals("GameFragment", screen(activity)?.javaClass?.simpleName)
        // Advancing the clock 90 seconds makes this play long enough to be listed as recent,
        // unlike the unadvanced play in the other test.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(90))
        // Back during the game opens the menu again.
        activity.onBackPressedDispatcher.onBackPressed()
        openMenuAndPress(activity, R.id.button_home)
        waitForScreen(activity, "HomeFragment")

        waitUntil("reward dialog") { rewards(activity).firstOrNull()?.view != null }
        val reward = rewards(activity).single().requireView()
        assertTrue(reward.findViewById<TextView>(R.id.goal_text).text.contains("Math"))
        // Three stars and one category row are expected for this first play.
        assertEquals(3, reward.findViewById<RecyclerView>(R.id.recycler_star).adapter!!.itemCount)
        val categories = reward.findViewById<RecyclerView>(R.id.category_list)
        assertEquals(1, categories.adapter!!.itemCount)
        // A rotation brings the reward back, without the play's rows, and it still closes.
        val rotated = controller.recreate().get()
        waitUntil("reward dialog restored") { rewards(rotated).firstOrNull()?.view != null }
        click(rewards(rotated).single().requireView(), R.id.button_continue)
        // Closing must leave no reward dialog behind in the recreated activity.
        waitUntil("reward dialog closed") { rewards(rotated).isEmpty() }

        // The server recorded the play: the app's star, the category's xp and the recent app.
        val profile = await(rpUser.SelectProfile(AppContainer.get().profileStore.selectedProfileId)).profile!!
        assertEquals(1, profile.appProgress!!.single { it.appId == "1001" }.starTotal)
        assertEquals(1, profile.categoryProgress!!.single { it.categoryId == "1" }.xpTotal)
        assertEquals(listOf("1001"), profile.recentAppIds)
        // The challenge's star total rises with the play too.
        assertEquals(1, profile.challengeInstance.starTotal)
    }

    @Test
    fun aPlayThatEarnsNoStarsShowsNoRewardAndAShortPlayIsNotRecent() {
        storedAccount(subscribed = true, profile = true)
        // The free app "1001" awards at most 5 stars: earn them all first.
        repeat(5) {
            await(rpUser.PlayStart("1001"))
            await(rpUser.PlayEnd("1001", listOf("1")))
        }
        val activity = launch().get()
        playFromHome(activity, waitForScreen(activity, "HomeFragment"), "1001")
        // Back opens the game menu, whose Home button ends the play.
        activity.onBackPressedDispatcher.onBackPressed()
        openMenuAndPress(activity, R.id.button_home)
        waitForScreen(activity, "HomeFragment")

        val profile = await(rpUser.SelectProfile(AppContainer.get().profileStore.selectedProfileId)).profile!!
        // Still 5 stars, so this play earned none, and with none earned there must be no reward
        // dialog.
        assertEquals(5, profile.appProgress!!.single { it.appId == "1001" }.starTotal)
        // No play here advanced the clock, so none is long enough to be listed as recent.
        assertEquals(listOf<String>(), profile.recentAppIds)
        assertEquals(listOf<ChallengeCompleteDialog>(), rewards(activity))
    }
}
