/*
 * Tests the Me tab, the bonus star screen and the Parents tab of a subscriber's profile in
 * Robolectric. openHome records plays through the rpUser calls before launch, so the screens start
 * from that server state. Drag and drop on the bonus screen is driven by hand through drop(). Each
 * redeem is checked both on screen and by reading the profile back from the server. The Parents
 * tests go through the year-of-birth gate and read every outgoing intent from the shadow
 * activity's queue.
 */
package com.calsania.rooplay.view.profile

import android.content.Intent
import android.view.DragEvent
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.testing.AppTest
import com.calsania.rooplay.view.account.back
import com.calsania.rooplay.view.account.takeAlert
import com.calsania.rooplay.view.bootstrap.await
import com.calsania.rooplay.view.bootstrap.storedAccount
import com.calsania.rooplay.view.home.HomeAdminFragment
import com.calsania.rooplay.view.home.HomeProfileFragment
import com.calsania.rooplay.view.info.InfoFragment
import com.calsania.rooplayfree.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.DragEventBuilder
import java.util.Calendar

/** The Me tab, the bonus stars screen and the Parents tab against the backend stand-in. */
@Config(qualifiers = "w1024dp-h2048dp")
class MeBonusParentsTest : AppTest() {
    private lateinit var activity: FragmentActivity
    private lateinit var home: Fragment
    /**
     * A getter, so each use reads whatever instance the container holds at that moment.
     */
    private val rpUser get() = AppContainer.get().onlineManager.rpUser
    /**
     * Taken from the device clock once per test instance. enterYear subtracts the age from it, so
     * ages stay correct in any year.
     */
    private val year = Calendar.getInstance().get(Calendar.YEAR)

    /** A subscriber's profile that played the Math app 1001 this many times (one star each). */
    private fun openHome(plays: Int) {
        storedAccount(subscribed = true, profile = true)
        // Plays are recorded before launch, so the first screen already shows them. Each PlayEnd
        // reports the single star id "1".
        repeat(plays) {
            await(rpUser.PlayStart("1001"))
            await(rpUser.PlayEnd("1001", listOf("1")))
        }
        activity = launch().get()
        home = waitForScreen(activity, "HomeFragment")
    }

    private fun meTab(): View {
        click(home.requireView(), R.id.tab_profile)
        // Waits until the Me tab fragment is resumed before handing back its view.
        return child<HomeProfileFragment>(home)
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    private fun progress(root: View) = root.findViewById<ProgressBar>(R.id.progress).progress

    @Test
    fun theMeTabShowsTheProgressAndChallengeOfAPlayAndOpensThePlayedApp() {
        openHome(plays = 1)
        val me = meTab()
        assertEquals("Kim", text(me, R.id.label_profilename))
        assertEquals("Version 1", text(me, R.id.label_version))
        // One play out of the three the challenge needs.
        assertEquals("1/3", text(me, R.id.progress_title))
        assertEquals("Earn 3 Stars or higher in Math", text(me, R.id.label_requirement))
        // The bonus button stays disabled until the challenge is complete, and openBonus checks it
        // becomes enabled after three plays.
        assertFalse(me.findViewById<Button>(R.id.button_bonus).isEnabled)

        assertEquals(4, me.findViewById<RecyclerView>(R.id.recycler_category).adapter!!.itemCount)
        val math = row(me, R.id.recycler_category, 0)
        // After one play the Math row is still at Level 0, and its progress bar reads 10.
        assertEquals(listOf("Math", "Level 0", 10), listOf(text(math, R.id.label_title), text(math, R.id.label_level), progress(math)))
        // Only the Math app was played, so the second category row lists no apps.
        assertEquals(0, row(me, R.id.recycler_category, 1).findViewById<RecyclerView>(R.id.recycler_app).adapter!!.itemCount)
        row(math, R.id.recycler_app, 0).performClick()
        // The play dialog opened from the Me tab is added to the fragment manager of home's
        // parent.
        waitUntil("play dialog") { (home.parentFragmentManager.findFragmentByTag("dialog-play") as DialogFragment?)?.view != null }
        val play = (home.parentFragmentManager.findFragmentByTag("dialog-play") as DialogFragment).requireView()
        assertEquals("Count the Apples", text(play, R.id.label_title))
    }

    private fun drop(bonus: View, star: Int, target: Int) {
        // A long click starts the drag from the star row. The test then dispatches the drag events
        // by hand, carrying that row's view holder as local state.
        row(bonus, R.id.layout_star, star).performLongClick()
        val holder = bonus.findViewById<RecyclerView>(R.id.layout_star).findViewHolderForAdapterPosition(star)!!
        // The drag as the window delivers it: started (to every target), dropped, ended.
        val view = bonus.findViewById<View>(target)
        for (action in listOf(DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED)) {
            // Every event is sent only to the target view, with the result set to true.
            view.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(holder).setResult(true).build())
        }
    }

    private fun openBonus(): View {
        openHome(plays = 3)
        val me = meTab()
        assertTrue(me.findViewById<Button>(R.id.button_bonus).isEnabled)
        click(me, R.id.button_bonus)
        return waitForScreen(activity, "BonusFragment").requireView()
    }

    private fun starsShown(bonus: View) = bonus.findViewById<RecyclerView>(R.id.layout_star).adapter!!.itemCount

    @Test
    fun twoBonusStarsDroppedOnTwoCategoriesAreRedeemedAndTheCountsFollowTheServer() {
        // Three Math plays complete the challenge, whose reward is two stars "1".
        val bonus = openBonus()
        // The reward is listed as one row per star, so a quantity of 2 shows two rows.
        assertEquals(2, starsShown(bonus))
        // Listing one row per star leaves the profile's own count as it was.
        assertEquals(listOf(2), rpUser.profile.bonusStars.map { it.quantity })
        val reading = bonus.findViewById<View>(R.id.star_target_1)
        assertEquals(listOf("Level 0", 0), listOf(text(reading, R.id.label_level), progress(reading)))

        drop(bonus, 0, R.id.star_target_1)
        // The star row goes once the server accepts the redeem. After the first redeem this
        // target's bar moves from 0 to 10.
        waitUntil("first redeem") { starsShown(bonus) == 1 }
        assertEquals(10, progress(reading))
        drop(bonus, 0, R.id.star_target_3)
        waitUntil("second redeem") { starsShown(bonus) == 0 }
        assertEquals(10, progress(bonus.findViewById(R.id.star_target_3)))

        // Reads the profile back from the server, so these checks cover the saved state and not
        // the screen.
        val saved = await(rpUser.SelectProfile(rpUser.profile.id)).profile!!
        assertEquals(0, saved.bonusStars.size)
        // After three Math plays and one star on each of two targets, the saved experience totals
        // per category are these.
        assertEquals(mapOf("1" to 3, "2" to 1, "4" to 1), saved.categoryProgress!!.associate { it.categoryId to it.xpTotal })
    }

    @Test
    fun aRedeemTheServerRefusesShowsItsResult() {
        val bonus = openBonus()
        // Both stars are spent elsewhere, so the screen's stars no longer exist on the server.
        repeat(2) { await(rpUser.RedeemBonusStar("1", "1")) }
        drop(bonus, 0, R.id.star_target_2)
        // The alert carries the server's result code. The list is then emptied rather than left
        // showing stale stars.
        assertEquals("Failure_No_Bonus_Star", takeAlert(activity))
        assertEquals(0, starsShown(bonus))
    }

    private fun parentsTab(): View {
        click(home.requireView(), R.id.tab_admin)
        return child<HomeAdminFragment>(home)
    }

    private fun enterYear(admin: View, age: Int) {
        type(admin, R.id.year_of_birth, "${year - age}")
        // Lets the gate's check run after typing before the test reads the gate's visibility.
        settle()
    }

    /**
     * Takes the next intent off the shadow activity's queue, so each call returns the next one
     * started.
     */
    private fun opened(): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun anAdultYearOpensTheParentsTabWhoseButtonsReachTheirTargets() {
        val social = listOf("Facebook", "Instagram", "Twitter", "Pinterest", "YouTube")
        openHome(plays = 0)
        var admin = parentsTab()
        assertEquals(View.VISIBLE, admin.findViewById<View>(R.id.year_validation).visibility)
        enterYear(admin, 40)
        assertEquals(View.GONE, admin.findViewById<View>(R.id.year_validation).visibility)

        click(admin, R.id.button_contact)
        // The started intent holds the mail intent in EXTRA_INTENT, as a chooser intent does.
        val mail = opened().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(listOf("support@kidsgames.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals(activity.getString(R.string.email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        click(admin, R.id.button_rate)
        assertEquals("market://details?id=${activity.packageName}", opened().dataString)
        click(admin, R.id.button_faq)
        assertEquals("https://www.kidsgames.example/faq", opened().dataString)
        social.forEach { name ->
            click(admin, activity.resources.getIdentifier("button_social_${name.lowercase()}", "id", activity.packageName))
            assertEquals("https://www.kidsgames.example/${name.lowercase()}", opened().dataString)
        }

        for (key in listOf("privacy", "terms")) {
            click(admin, if (key == "privacy") R.id.button_privacy else R.id.button_terms)
            assertEquals(key, waitForScreen(activity, "InfoFragment").requireArguments().getString(InfoFragment.CONTENT_KEY))
            back(activity)
            // Back goes to a home fragment that may be a new instance, so home is looked up again.
            home = waitForScreen(activity, "HomeFragment")
            // The gate is back each time the tab is shown again.
            admin = parentsTab()
            assertEquals(View.VISIBLE, admin.findViewById<View>(R.id.year_validation).visibility)
            // The gate is passed again so the next button or the edit button can be reached.
            enterYear(admin, 40)
        }
        click(admin, R.id.button_edit)
        waitForScreen(activity, "AccountEditFragment")
    }

    @Test
    fun theGateRefusesAgesOutside17To200AndConfigSwapsEditForChooseProfileAndHidesRate() {
        // Both keys are set before launch so that startup reads them.
        AppContainer.get().runtimeConfig.put("client.Anonymous", "true")
        AppContainer.get().runtimeConfig.put("client.RateUsDisabled", "true")
        openHome(plays = 0)
        // parentsTab is called for its wait, but the fragment itself is needed to reach its child
        // fragment manager.
        val adminFragment = parentsTab().let { home.childFragmentManager.fragments.first { it is HomeAdminFragment } }
        val admin = adminFragment.requireView()
        // 16 and 201 lie just outside the accepted range. Each is refused, clears the field and
        // leaves the gate shown.
        for (age in listOf(16, 201)) {
            enterYear(admin, age)
            waitUntil("refusal") { adminFragment.childFragmentManager.findFragmentByTag("ErrorDialog") != null }
            val alert = adminFragment.childFragmentManager.findFragmentByTag("ErrorDialog") as DialogFragment
            assertEquals(activity.getString(R.string.error_verification_failed), alert.requireArguments().getString("msg"))
            // Dismisses the alert at once, so the next loop's wait finds only the new alert.
            alert.dismissNow()
            assertEquals(View.VISIBLE, admin.findViewById<View>(R.id.year_validation).visibility)
            assertEquals("", text(admin, R.id.year_of_birth))
        }
        // 17 is the lowest age the gate accepts.
        enterYear(admin, 17)
        assertEquals(View.GONE, admin.findViewById<View>(R.id.year_validation).visibility)
        assertEquals(View.GONE, admin.findViewById<View>(R.id.button_rate).visibility)
        // With the anonymous key set, the edit button becomes Choose profile and opens profile
        // select instead of account edit.
        assertEquals(activity.getString(R.string.button_choose_profile), text(admin, R.id.button_edit))
        click(admin, R.id.button_edit)
        waitForScreen(activity, "ProfileSelectFragment")
    }
}
