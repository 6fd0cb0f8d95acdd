/*
 * Drives the home screen end to end in Robolectric, starting from a stored account with a profile.
 * Each test calls openHome first, which fills the shared controller, activity and home fields. The
 * dialog helpers look fragments up by tag in the fragment manager of the primary navigation
 * fragment's children. The grid helpers read the play tab's RecyclerViews and its
 * CombinedHomeViewModel. recreate() reassigns activity and home, so helpers must read those fields
 * again rather than keep an earlier view.
 */
package com.calsania.rooplay.view.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.calsania.rooplay.MainActivity
import com.calsania.rooplay.core.AppContainer
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.calsania.rooplay.play.dialog.PlayDialogFragment
import com.calsania.rooplay.testing.AppTest
import com.calsania.rooplay.view.bootstrap.await
import com.calsania.rooplay.view.bootstrap.storedAccount
import com.calsania.rooplayfree.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The home screen against the backend stand-in, with a profile selected. */
@Config(qualifiers = "w1024dp-h2048dp")
class HomeTest : AppTest() {
    /**
     * Kept from launch so that recreate() can rebuild the same activity from its saved state.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: FragmentActivity
    private lateinit var home: Fragment

    /**
     * Dialogs are added to the children of the primary navigation fragment. The !! fails at once
     * if the activity has no primary navigation fragment yet.
     */
    private fun host() = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager

    /**
     * Counts a dialog only once it is added and has a view. A dialog that is still registered but
     * has no view gives null, which is why the close checks use findFragmentByTag instead.
     */
    private fun dialog(tag: String): DialogFragment? =
        (host().findFragmentByTag(tag) as DialogFragment?)?.takeIf { it.isAdded && it.view != null }

    private fun waitForDialog(tag: String): View {
        waitUntil("dialog $tag") { dialog(tag) != null }
        // The lookup runs again after the wait because the fragment can only be trusted once it
        // passes the isAdded and view check.
        return dialog(tag)!!.requireView()
    }

    /** Starts the app with the stored account; a non-subscriber skips the offer on the way. */
    private fun openHome(subscribed: Boolean) {
        storedAccount(subscribed = subscribed, profile = true)
        controller = launch()
        activity = controller.get()
        // Only a non-subscriber gets the interstitial, and its Continue button must be pressed
        // before the home fragment appears.
        if (!subscribed) click(waitForScreen(activity, "InterstitialFragment").requireView(), R.id.button_continue)
        home = waitForScreen(activity, "HomeFragment")
    }

    /** A rotation: the activity is built again from its saved state. */
    private fun recreate() {
        // The old home fragment belongs to the destroyed activity, so it is looked up again on the
        // new one.
        activity = controller.recreate().get()
        home = waitForScreen(activity, "HomeFragment")
    }

    private fun playTab(): View {
        // Waits first for the tab's view and then for a non-empty grid adapter. Without both, the
        // row lookups in later tests would find no view holder.
        waitUntil("play tab") { home.childFragmentManager.fragments.any { it is CombinedHomeFragment && it.view != null } }
        val tab = home.childFragmentManager.fragments.first { it is CombinedHomeFragment }
        waitUntil("app grid") { tab.requireView().findViewById<RecyclerView>(R.id.recycler_app).adapter!!.itemCount > 0 }
        return tab.requireView()
    }

    private fun row(root: View, recycler: Int, position: Int): View {
        val list = root.findViewById<RecyclerView>(recycler)
        // Gives null, and so throws here, for a position the list has not laid out. Callers only
        // ask for rows once playTab has seen items.
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun tapRow(root: View, recycler: Int, position: Int) {
        row(root, recycler, position).performClick()
        // Runs the work that the click posted to the main looper, so the assertions that follow
        // see its result.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    private fun shownApps(): List<String> {
        val tab = home.childFragmentManager.fragments.first { it is CombinedHomeFragment }
        // Uses the tab as ViewModelStoreOwner to read the model stored for it, then maps the shown
        // entries to app ids. The value!! fails if the list was never posted.
        return ViewModelProvider(tab)[CombinedHomeViewModel::class.java].apps.value!!.map { it.app.id }
    }

    private fun closeDialog(tag: String, button: Int = R.id.button_continue) {
        click(waitForDialog(tag), button)
        // Waits until the tag is gone from the manager, not only until the view is gone, so the
        // next dialog in the queue can be checked.
        waitUntil("$tag closed") { host().findFragmentByTag(tag) == null }
    }

    @Test
    fun aFreeAppOpensThePlayDialogWhoseFavouriteIsSavedAndPlayStartsTheGame() {
        openHome(subscribed = false)
        val grid = playTab()
        // With no filter, the grid shows all five apps of the test catalogue in this order, so
        // position 0 is app 1001.
        assertEquals(listOf("1001", "1002", "1003", "1004", "1005"), shownApps())

        tapRow(grid, R.id.recycler_app, 0)
        val play = waitForDialog("dialog-play")
        assertEquals("Count the Apples", play.findViewById<TextView>(R.id.label_title).text.toString())
        // A profile with no plays shows zero stars out of the five maximum.
        assertEquals("0/5", play.findViewById<TextView>(R.id.label_star).text.toString())
        // Play tags (Puzzle, without the special "New") and learn tags (Counting, Shapes).
        assertEquals(1, play.findViewById<RecyclerView>(R.id.recycler_tag_play).adapter!!.itemCount)
        assertEquals(2, play.findViewById<RecyclerView>(R.id.recycler_tag_learn).adapter!!.itemCount)

        val favourite = play.findViewById<ToggleButton>(R.id.button_favourite)
        assertFalse(favourite.isChecked)
        click(play, R.id.button_favourite)
        // The toggle only shows as checked once the save has gone through. The server copy is then
        // read back through SelectProfile, so the check does not rely on local state.
        waitUntil("favourite saved") { favourite.isChecked }
        val rpUser = AppContainer.get().onlineManager.rpUser
        assertEquals(listOf("1001"), await(rpUser.SelectProfile(AppContainer.get().profileStore.selectedProfileId)).profile!!.favouriteAppIds)

        click(play, R.id.button_play)
        val game = waitForScreen(activity, "GameFragment")
        // The game screen receives the app id and the category it was opened from as its
        // arguments.
        assertEquals("1001", game.requireArguments().getString(PlayDialogFragment.APP_ID))
        assertEquals("HOME", game.requireArguments().getString(PlayDialogFragment.APP_CATEGORY))
    }

    @Test
    fun theTabButtonsMoveThePagerAndTheMeTabShowsTheAvatar() {
        openHome(subscribed = true)
        val view = home.requireView()
        val pager = view.findViewById<ViewPager2>(R.id.pager_home)
        // Swiping is turned off, so only the tab buttons can move the pager.
        assertFalse(pager.isUserInputEnabled)
        assertTrue(view.findViewById<View>(R.id.tab_play).isSelected)

        click(view, R.id.tab_admin)
        // The Parents tab is page 2 of the pager.
        assertEquals(2, pager.currentItem)
        assertTrue(view.findViewById<View>(R.id.tab_admin).isSelected)
        assertFalse(view.findViewById<View>(R.id.tab_play).isSelected)
        // Search belongs to the Play tab: its button hides elsewhere.
        assertTrue(view.findViewById<FloatingActionButton>(R.id.fab_search).isOrWillBeHidden)

        val meIcon = view.findViewById<View>(R.id.tab_profile).findViewById<ImageView>(R.id.image_tab_icon)
        // The Me tab icon is the stored profile's avatar resource, not a generic icon.
        assertEquals(R.drawable.icon_avatar_1, shadowOf(meIcon.drawable).createdFromResId)
    }

    @Test
    fun categoryTagAndSearchNarrowTheGridAndBackClosesTheSearch() {
        openHome(subscribed = true)
        val grid = playTab()
        val noGames = grid.findViewById<View>(R.id.label_no_games_found)

        // Math (first category) keeps its two apps; its tag row then holds Counting and Shapes.
        tapRow(grid, R.id.recycler_category, 0)
        // Each tap idles the looper, so the filtered list is already posted when it is read.
        assertEquals(listOf("1001", "1003"), shownApps())
        assertEquals(2, grid.findViewById<RecyclerView>(R.id.recycler_tag).adapter!!.itemCount)
        tapRow(grid, R.id.recycler_tag, 0)
        assertEquals(listOf("1001"), shownApps())
        // A second tap clears the tag, then the category.
        tapRow(grid, R.id.recycler_tag, 0)
        tapRow(grid, R.id.recycler_category, 0)
        // All five apps are back once both the tag and the category are cleared.
        assertEquals(5, shownApps().size)

        val view = home.requireView()
        val search = view.findViewById<View>(R.id.view_search)
        assertEquals(View.GONE, search.visibility)
        click(view, R.id.fab_search)
        assertEquals(View.VISIBLE, search.visibility)
        type(view, R.id.input_search, "SPACE")
        // Idles the looper so the filter that typing triggers has run before the list is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(listOf("1003"), shownApps())
        assertEquals(View.GONE, noGames.visibility)

        type(view, R.id.input_search, "no such game")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // An empty result shows the no-games label, and the next search hides it again.
        assertEquals(listOf<String>(), shownApps())
        assertEquals(View.VISIBLE, noGames.visibility)

        // Back closes the search first and clears its text.
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(View.GONE, search.visibility)
        assertEquals(5, shownApps().size)
        assertEquals(View.GONE, noGames.visibility)
        // Back is used up by the open search and does not leave the home screen.
        assertEquals("HomeFragment", screen(activity)?.javaClass?.simpleName)
    }

    @Test
    fun aDeviceOffTheManufacturerWhitelistLocksPaidAppsEvenForASubscriber() {
        // Put before launch so the value is in place when startup reads it. A list naming no real
        // maker leaves the test device off it.
        AppContainer.get().runtimeConfig.put("client.ManufacturerWhitelist", "NoSuchMaker")
        openHome(subscribed = true)
        // The lock notice comes first in the startup queue. Each rotation restores the dialogs
        // shown, whose buttons then only close them, and brings the next one.
        val tags = listOf("dialog-manufacturer-locked", "dialog-welcome", "dialog-challenge", "dialog-progress", "dialog-new")
        // The dialog is awaited before each rotation, so every queued dialog is shown once and
        // then restored.
        tags.forEach { waitForDialog(it); recreate() }
        // The lock notice closes with its confirm button and the other dialogs close with
        // Continue. Restored dialogs bring no new ones, so the close order is free.
        closeDialog("dialog-manufacturer-locked", R.id.button_confirm)
        tags.drop(1).forEach { closeDialog(it) }

        val grid = playTab()
        // Position 2 is a paid app, so it carries the lock even though the account is subscribed.
        assertEquals(View.VISIBLE, row(grid, R.id.recycler_app, 2).findViewById<View>(R.id.image_lock).visibility)
        // A locked device gets neither the play dialog nor the subscribe offer for a paid app.
        tapRow(grid, R.id.recycler_app, 2)
        assertNull(dialog("dialog-play"))
        assertNull(dialog("dialog-subscribe"))
        // The free app at position 0 still opens its play dialog on a locked device.
        tapRow(grid, R.id.recycler_app, 0)
        waitForDialog("dialog-play")
    }

    @Test
    fun theStartupDialogsComeOneAfterAnotherAndANewAppOpensItsPlayDialog() {
        openHome(subscribed = true)
        // With the default config the device passes the maker check, so the queue starts at the
        // welcome dialog.
        assertNull(dialog("dialog-manufacturer-locked"))
        val welcome = waitForDialog("dialog-welcome")
        assertEquals("Kim", welcome.findViewById<TextView>(R.id.label_name).text.toString())
        // Only one startup dialog is shown at a time, so the challenge waits for the welcome
        // dialog to close.
        assertNull(dialog("dialog-challenge"))
        // Back, as Continue does, closes it through the callback that brings the next one.
        pressBack(dialog("dialog-welcome")!!)
        waitUntil("dialog-welcome closed") { host().findFragmentByTag("dialog-welcome") == null }

        val challenge = waitForDialog("dialog-challenge")
        assertEquals("Get 2 BONUS Stars", challenge.findViewById<TextView>(R.id.label_reward).text.toString())
        closeDialog("dialog-challenge")

        val progress = waitForDialog("dialog-progress")
        // The progress dialog lists one row for each of the four categories.
        assertEquals(4, progress.findViewById<RecyclerView>(R.id.recycler_category).adapter!!.itemCount)
        closeDialog("dialog-progress")

        // New apps: the two tagged "New"; a tap closes the dialog and opens that app.
        val newApps = waitForDialog("dialog-new")
        assertEquals(2, newApps.findViewById<RecyclerView>(R.id.recycler_app).adapter!!.itemCount)
        // Position 1 of the new-apps list is the second app tagged "New", whose play dialog then
        // opens.
        tapRow(newApps, R.id.recycler_app, 1)
        waitUntil("new apps closed") { host().findFragmentByTag("dialog-new") == null }
        val play = waitForDialog("dialog-play")
        assertEquals("Letter Garden", play.findViewById<TextView>(R.id.label_title).text.toString())
    }
}
