/*
 * Tests the profile select screen and the four-page create wizard in Robolectric. Each test stores
 * an account and launches; the second also creates profiles through rpUser and edits the server
 * state directly. Pages are reached through child() and rows through row(), so every step waits
 * for layout before clicking. The results are checked on rpUser.profile and in the profile store.
 */
package com.calsania.rooplay.view.profile

import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.testing.AppTest
import com.calsania.rooplay.view.account.takeAlert
import com.calsania.rooplay.view.bootstrap.await
import com.calsania.rooplay.view.bootstrap.storedAccount
import com.calsania.rooplay.view.home.HomeProfileFragment
import com.calsania.rooplay.view.profilecreate.AgeFragment
import com.calsania.rooplay.view.profilecreate.AvatarFragment
import com.calsania.rooplay.view.profilecreate.InterestFragment
import com.calsania.rooplay.view.profilecreate.NameFragment
import com.calsania.rooplayfree.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Profile select and the four-page create wizard against the backend stand-in. */
@Config(qualifiers = "w1024dp-h2048dp")
class ProfileScreensTest : AppTest() {
    private lateinit var activity: FragmentActivity
    private val rpUser get() = AppContainer.get().onlineManager.rpUser

    /**
     * The tap goes to the icon inside the row rather than the row itself, followed by a settle so
     * the selection is drawn.
     */
    private fun tapIcon(root: View, recycler: Int, position: Int) {
        row(root, recycler, position).findViewById<View>(R.id.image_icon).performClick()
        settle()
    }

    @Test
    fun aSubscriberCreatesAProfileThroughTheFourPagesWhichShowTheServersRefusal() {
        storedAccount(subscribed = true)
        activity = launch().get()
        val select = waitForScreen(activity, "ProfileSelectFragment").requireView()
        // The subtitle shows while the account has no profiles. In the second test, where profiles
        // exist, it is hidden.
        assertEquals(View.VISIBLE, select.findViewById<View>(R.id.label_subtitle).visibility)
        click(select, R.id.button_add)
        val create = waitForScreen(activity, "ProfileCreateFragment")
        val pager = create.requireView().findViewById<ViewPager2>(R.id.pager_profile)
        val radio = create.requireView().findViewById<RadioGroup>(R.id.radio_page)

        // The name is left empty; each Continue moves pager and page indicator together.
        click(child<NameFragment>(create), R.id.button_continue)
        assertEquals(1, pager.currentItem)
        // Each Continue moves the pager and checks the matching radio button of the indicator.
        assertEquals(R.id.radio_page_age, radio.checkedRadioButtonId)
        val age = child<AgeFragment>(create)
        click(age, R.id.button_age_2)
        assertTrue(age.findViewById<View>(R.id.button_age_2).isSelected)
        click(age, R.id.button_continue)
        val avatars = child<AvatarFragment>(create)
        assertEquals(8, avatars.findViewById<RecyclerView>(R.id.layout_avatar).adapter!!.itemCount)
        // Avatar position 2 is saved as avatar id "3", as the final check shows.
        tapIcon(avatars, R.id.layout_avatar, 2)
        assertEquals(View.VISIBLE, row(avatars, R.id.layout_avatar, 2).findViewById<View>(R.id.image_selection).visibility)
        click(avatars, R.id.button_continue)
        // Interests toggle: 1 and 4 chosen, 4 taken away, 5 chosen.
        val interests = child<InterestFragment>(create)
        // The tapped positions map to interest ids 1, 4, 4 and 5. The second tap on 4 takes it off
        // again, leaving ids 1 and 5.
        listOf(0, 3, 3, 4).forEach { tapIcon(interests, R.id.layout_interest, it) }
        click(interests, R.id.button_continue)
        assertEquals("Failure_Invalid_Name", takeAlert(activity))

        // The indicator moves the pager back to the name page, then on to the last.
        radio.check(R.id.radio_page_name)
        settle()
        assertEquals(0, pager.currentItem)
        type(child<NameFragment>(create), R.id.input_name, "Robin")
        radio.check(R.id.radio_page_interest)
        click(child<InterestFragment>(create), R.id.button_continue)
        waitForScreen(activity, "HomeFragment")

        val profile = rpUser.profile
        // Age button 2 gives id "2", avatar position 2 gives "3", and the toggled interests give
        // "1" and "5".
        assertEquals(listOf("Robin", "2", "3", listOf("1", "5")), listOf(profile.name, profile.ageId, profile.avatar, profile.interestIds))
        assertEquals(profile.id, AppContainer.get().profileStore.selectedProfileId)
    }

    @Test
    fun theSelectScreenListsTheProfilesAndOpensEachAfterAConfirmedSwitch() {
        storedAccount(subscribed = true)
        // The first name is stored in lower case. The select screen shows it capitalised, as pick
        // checks later.
        val kim = await(rpUser.CreateProfile("kim", "1", "1", listOf("1"))).profile!!
        val lee = await(rpUser.CreateProfile("Lee", "3", "4", listOf())).profile!!
        val controller = launch()
        activity = controller.get()

        // Checks the select screen with two profiles, checks the row's name and avatar, then taps
        // the row.
        fun pick(position: Int, name: String, avatar: Int) {
            val select = waitForScreen(activity, "ProfileSelectFragment").requireView()
            assertEquals(View.GONE, select.findViewById<View>(R.id.label_subtitle).visibility)
            assertEquals(2, select.findViewById<RecyclerView>(R.id.layout_profile).adapter!!.itemCount)
            val row = row(select, R.id.layout_profile, position)
            assertEquals(name, row.findViewById<TextView>(R.id.label_name).text.toString())
            assertEquals(avatar, shadowOf(row.findViewById<ImageView>(R.id.image_avatar).drawable).createdFromResId)
            row.performClick()
        }

        // A profile the server no longer knows is refused, and the screen says so.
        waitForScreen(activity, "ProfileSelectFragment")
        val profiles = server.state.users.values.single { lee.id in it.profiles }.profiles
        // Edits of the server state are made under its lock. The removed entry is kept so it can
        // be put back.
        val removed = synchronized(server.state) { profiles.remove(lee.id)!! }
        pick(1, "Lee", R.drawable.icon_avatar_4)
        assertEquals("Failure_Unknown_Profile", takeAlert(activity))
        // Putting the profile back lets the same row succeed on the next pick.
        synchronized(server.state) { profiles[lee.id] = removed }

        pick(1, "Lee", R.drawable.icon_avatar_4)
        var home = waitForScreen(activity, "HomeFragment")
        assertEquals(lee.id, rpUser.profile.id)
        assertEquals(lee.id, AppContainer.get().profileStore.selectedProfileId)

        // Cancelling the switch keeps the profile; confirming opens the select screen.
        switchProfile(home, confirm = false)
        // After a cancelled switch the home screen stays and the profile is kept.
        assertEquals("HomeFragment", screen(activity)!!.javaClass.simpleName)
        // A rotation brings the question back; its buttons then only close it.
        click(home.requireView(), R.id.tab_profile)
        click(child<HomeProfileFragment>(home), R.id.button_signout)
        // Rotates while the confirm question is open, so the question must come back from the
        // saved state.
        activity = controller.recreate().get()
        home = waitForScreen(activity, "HomeFragment")
        val confirm = { home.childFragmentManager.findFragmentByTag("dialog-confirm") as DialogFragment? }
        waitUntil("confirm dialog restored") { confirm()?.view != null }
        click(confirm()!!.requireView(), R.id.button_confirm)
        waitUntil("confirm dialog closed") { confirm() == null }
        // Confirming the restored question only closes it, and home stays on screen.
        assertEquals("HomeFragment", screen(activity)!!.javaClass.simpleName)
        switchProfile(home)
        pick(0, "Kim", R.drawable.icon_avatar_1)
        waitForScreen(activity, "HomeFragment")
        assertEquals(kim.id, rpUser.profile.id)
    }

    @Test
    fun aNonSubscriberMayNotAddAProfile() {
        storedAccount(subscribed = false, profile = true)
        activity = launch().get()
        click(waitForScreen(activity, "InterstitialFragment").requireView(), R.id.button_continue)
        switchProfile(waitForScreen(activity, "HomeFragment"))
        click(waitForScreen(activity, "ProfileSelectFragment").requireView(), R.id.button_add)
        // The refusal comes from the app, not the server: the alert shows the app's own
        // subscriber-only message, and profile select stays on screen.
        assertEquals(activity.getString(R.string.error_subscriber_only_can_create_profile), takeAlert(activity))
        assertEquals("ProfileSelectFragment", screen(activity)!!.javaClass.simpleName)
    }
}
