/*
 * Drives the account screens through the running activity: each test starts at Intro or Home and
 * taps its way to a screen, then checks what it shows, the alerts it raises and the account state
 * on the client and server. The private helpers share the controller and activity fields, so
 * start, openCreate, openLogin or openAccountEdit must run before open, on or string. Server-side
 * setup, such as an existing account or subscription, goes through the AccountFlow helpers before
 * launching. Results are confirmed afterwards by trying a login against the server.
 */
package com.calsania.rooplay.view.account

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.testing.AppTest
import com.calsania.rooplay.view.home.HomeAdminFragment
import com.calsania.rooplayfree.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.Locale

/** The account screens against the backend stand-in, each reached as a user reaches it. */
class AccountScreensTest : AppTest() {
    /**
     * Set by start and openAccountEdit; because both fields are lateinit, reading either before
     * one of those runs throws.
     */
    private lateinit var controller: ActivityController<*>
    private lateinit var activity: FragmentActivity

    private fun start(): View {
        controller = launch()
        activity = controller.get() as FragmentActivity
        return waitForScreen(activity, "IntroFragment").requireView()
    }

    private fun open(name: String): View = waitForScreen(activity, name).requireView()

    /**
     * Compares simple class names, so a screen is named by its fragment class; the !! fails the
     * test if no screen is shown.
     */
    private fun on(name: String) = assertEquals(name, screen(activity)!!.javaClass.simpleName)

    private fun string(id: Int) = activity.getString(id)

    private fun openCreate(): View {
        // The agreement step sits before AccountCreateFragment, so Agree and Continue are tapped
        // to reach it.
        click(start(), R.id.button_account_create)
        val agreement = open("AccountCreateFragmentAgreement")
        click(agreement, R.id.button_agree)
        click(agreement, R.id.button_continue)
        return open("AccountCreateFragment")
    }

    private fun openLogin(): View {
        click(start(), R.id.button_account_login)
        return open("AccountLoginFragment")
    }

    /** Types each field's text, then taps the button. */
    private fun fill(view: View, button: Int, vararg fields: Pair<Int, String>) {
        fields.forEach { (id, text) -> type(view, id, text) }
        click(view, button)
    }

    /** A signed-in subscriber with a profile, started and taken Home -> Parents tab (year gate) -> Account. */
    private fun openAccountEdit(email: String): View {
        // Signing up stores the account on this install, and the subscription plus the remembered
        // profile make the launch land on Home rather than on the offer or profile select.
        emailAccount(email)
        subscribe()
        rememberProfile()
        controller = launch()
        activity = controller.get() as FragmentActivity
        val home = waitForScreen(activity, "HomeFragment")
        click(home.requireView(), R.id.tab_admin)
        waitUntil("parents tab") { home.childFragmentManager.fragments.any { it is HomeAdminFragment && it.view != null } }
        val parents = home.childFragmentManager.fragments.first { it is HomeAdminFragment }.requireView()
        // The parents tab asks for a year of birth before Edit leads on.
        type(parents, R.id.year_of_birth, "1980")
        click(parents, R.id.button_edit)
        return open("AccountEditFragment")
    }

    @Test
    fun agreementNeedsTheTermsLinksToTheTextsAndPassesTheNewsletterChoiceOn() {
        click(start(), R.id.button_account_create)
        var view = open("AccountCreateFragmentAgreement")
        // Continue starts disabled and follows the terms box both ways, so unticking the box
        // disables it again.
        assertFalse(view.findViewById<View>(R.id.button_continue).isEnabled)
        click(view, R.id.checkbox_terms)
        assertTrue(view.findViewById<View>(R.id.button_continue).isEnabled)
        click(view, R.id.checkbox_terms)
        assertFalse(view.findViewById<View>(R.id.button_continue).isEnabled)

        for ((index, key) in listOf("privacy", "terms").withIndex()) {
            val label = view.findViewById<TextView>(R.id.label_terms)
            (label.text as Spanned).getSpans(0, label.text.length, ClickableSpan::class.java)[index].onClick(label)
            assertEquals(key, waitForScreen(activity, "InfoFragment").requireArguments().getString("CONTENT_KEY"))
            back(activity)
            // Back rebuilds the agreement's view, so the reference is fetched again before the
            // next span is clicked.
            view = open("AccountCreateFragmentAgreement")
        }

        click(view, R.id.button_agree)
        // Agree ticks the newsletter box as well as the terms box.
        assertTrue(view.findViewById<CheckBox>(R.id.checkbox_terms).isChecked && view.findViewById<CheckBox>(R.id.checkbox_newsletter).isChecked)
        click(view, R.id.button_continue)
        assertTrue(waitForScreen(activity, "AccountCreateFragment").requireArguments().getBoolean("NEWSLETTER_CHECKED"))
    }

    @Test
    fun createSignsUpByEmailThenGoesToTheOffer() {
        val email = newEmail()
        // Spaces and capitals around the address must be trimmed and lowercased, since the client
        // reports the plain lowercase address afterwards.
        fill(openCreate(), R.id.button_create_email, R.id.input_email to "  ${email.uppercase()} ", R.id.input_password to PASSWORD)
        waitForScreen(activity, "InterstitialFragment")
        assertEquals(email, AppContainer.get().clientManager.loginUserEmail)
        // Agree ticked the newsletter too, so the address joined the mailing list.
        assertTrue(email in server.state.mailingList)
        // Proves that the server holds the account with this password, not only the client.
        assertTrue(emailLoginWorks(email, PASSWORD))
    }

    @Test
    fun createRefusesABadEmailOrPasswordUnsentAndShowsTheServersAnswer() {
        val view = openCreate()
        fill(view, R.id.button_create_email, R.id.input_email to "parent.mail.example", R.id.input_password to PASSWORD)
        // Both bad inputs are caught on the device with local strings, and nothing signs the
        // client in.
        assertEquals(string(R.string.error_email_invalid), takeAlert(activity))
        fill(view, R.id.button_create_email, R.id.input_email to newEmail(), R.id.input_password to "12345")
        assertEquals(string(R.string.error_password_invalid), takeAlert(activity))
        assertFalse(AppContainer.get().clientManager.IsLoggedIn())

        val taken = newEmail()
        emailAccount(taken)
        fill(view, R.id.button_create_email, R.id.input_email to taken, R.id.input_password to "another1")
        // An address that is already signed up comes back as the server's raw result code, shown
        // unchanged.
        assertEquals("Failure_Invalid_Login", takeAlert(activity))
        on("AccountCreateFragment")
    }

    @Test
    fun loginPrefillsTheStoredEmailAndRoutesBySubscriptionAndProfile() {
        val first = newEmail()
        emailAccount(first)
        forgetStoredAccount()
        // Stored explicitly so the login field has an address to prefill.
        AppContainer.get().preferences.putString("account.Email", first)
        var view = openLogin()
        assertEquals(first, view.findViewById<EditText>(R.id.input_email).text.toString())
        type(view, R.id.input_password, PASSWORD)
        click(view, R.id.button_login_email)
        waitForScreen(activity, "InterstitialFragment")
        // The first activity is torn down so that openLogin launches a fresh one for the second
        // account.
        controller.pause().stop().destroy()

        // A subscriber whose profile this install remembers goes straight home.
        val second = newEmail()
        emailAccount(second)
        subscribe()
        rememberProfile()
        // Only the credentials go; the remembered profile stays, and that is what routes this
        // login to Home.
        forgetStoredAccount()
        view = openLogin()
        fill(view, R.id.button_login_email, R.id.input_email to second, R.id.input_password to PASSWORD)
        waitForScreen(activity, "HomeFragment")
        assertEquals(second, AppContainer.get().clientManager.loginUserEmail)
    }

    @Test
    fun loginAndResetSayWhyOnBadInputAndLinkOn() {
        val email = newEmail()
        emailAccount(email)
        forgetStoredAccount()
        var view = openLogin()
        fill(view, R.id.button_login_email, R.id.input_email to "parent@mail", R.id.input_password to PASSWORD)
        assertEquals(string(R.string.error_email_invalid), takeAlert(activity))
        fill(view, R.id.button_login_email, R.id.input_email to email, R.id.input_password to "wrong-password")
        // A wrong password for a known address also comes back as the server's result code, and
        // the screen stays put.
        assertEquals("Failure_Invalid_Login", takeAlert(activity))
        on("AccountLoginFragment")

        click(view, R.id.button_account_password_forgot)
        view = open("AccountPasswordResetFragment")
        // A malformed address is refused locally; a well-formed unknown one reaches the server,
        // whose message is shown.
        for ((input, message) in listOf("not-an-email" to string(R.string.error_email_invalid), newEmail() to "Email does not exist.")) {
            fill(view, R.id.button_reset, R.id.input_email to input)
            assertEquals(message, takeAlert(activity))
        }
        back(activity)
        // From login, Create still leads to the agreement step.
        click(open("AccountLoginFragment"), R.id.button_account_create)
        open("AccountCreateFragmentAgreement")
    }

    @Test
    fun passwordResetSendsForAKnownEmailAndCloses() {
        val email = newEmail()
        emailAccount(email)
        forgetStoredAccount()
        click(openLogin(), R.id.button_account_password_forgot)
        // A Turkish device lowercases the address as any other does.
        val locale = Locale.getDefault()
        Locale.setDefault(Locale("tr", "TR"))
        try {
            fill(open("AccountPasswordResetFragment"), R.id.button_reset, R.id.input_email to " ${email.uppercase()} ")
            // Returning to login is the sign of success; an unmatched address raises an alert
            // instead.
            waitForScreen(activity, "AccountLoginFragment")
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun accountEditShowsTheEmailLinksOutAndSignsOutOnlyAfterConfirmingThenAnotherAccountLogsIn() {
        val other = newEmail()
        // Made first so that a second account exists to log in to after signing out;
        // openAccountEdit then signs up a new account over it.
        emailAccount(other)
        val email = newEmail()
        var view = openAccountEdit(email)
        assertEquals(email, view.findViewById<TextView>(R.id.label_account_email).text.toString())
        click(view, R.id.button_manage_subscription)
        // Manage subscription opens the store page for this package.
        assertEquals("market://details?id=${activity.packageName}", shadowOf(activity).nextStartedActivity.dataString)
        click(view, R.id.button_profiles)
        open("ProfileSelectFragment")
        back(activity)
        view = open("AccountEditFragment")

        val host = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager
        // Cancel runs before Confirm, so the first pass proves that nothing is cleared until the
        // sign-out is confirmed.
        for (button in listOf(R.id.button_cancel, R.id.button_confirm)) {
            click(view, R.id.button_account_logout)
            // The dialog's view must exist before its buttons can be clicked.
            waitUntil("confirm dialog") { (host.findFragmentByTag("dialog-confirm") as DialogFragment?)?.view != null }
            click((host.findFragmentByTag("dialog-confirm") as DialogFragment).requireView(), button)
            waitUntil("confirm dialog closed") { host.findFragmentByTag("dialog-confirm") == null }
            if (button == R.id.button_cancel) {
                on("AccountEditFragment")
                assertTrue(AppContainer.get().clientManager.storedUserId.isNotEmpty())
            }
        }
        // Confirming signs out and sends the app back to Intro.
        view = open("IntroFragment")
        assertEquals("", AppContainer.get().clientManager.storedUserId)
        assertEquals("", AppContainer.get().clientManager.storedUserSecret)

        // The signed-out account's profile is forgotten, so the other (unsubscribed) account goes to the offer.
        click(view, R.id.button_account_login)
        fill(open("AccountLoginFragment"), R.id.button_login_email, R.id.input_email to other, R.id.input_password to PASSWORD)
        waitForScreen(activity, "InterstitialFragment")
        assertEquals(other, AppContainer.get().clientManager.loginUserEmail)
    }

    @Test
    fun emailAndPasswordChangeUpdateTheAccountAndClose() {
        val email = newEmail()
        val changed = newEmail()
        var view = openAccountEdit(email)
        click(view, R.id.button_account_email_change)
        view = open("AccountEmailChangeFragment")
        // The change screen starts by showing the current address.
        assertEquals(email, view.findViewById<TextView>(R.id.input_email_current).text.toString())
        type(view, R.id.input_email_new, changed)
        click(view, R.id.button_save)
        view = open("AccountEditFragment")
        assertEquals(changed, view.findViewById<TextView>(R.id.label_account_email).text.toString())
        // The new address is written to the stored account.Email as well as shown on screen.
        assertEquals(changed, AppContainer.get().preferences.getString("account.Email", ""))

        click(view, R.id.button_account_password_change)
        view = open("AccountPasswordChangeFragment")
        type(view, R.id.input_password_new, "newsecret")
        type(view, R.id.input_password_repeat, "newsecret")
        click(view, R.id.button_change)
        open("AccountEditFragment")
        // Checked on the server: the new address takes the new password, and the old address no
        // longer logs in.
        assertTrue(emailLoginWorks(changed, "newsecret"))
        assertFalse(emailLoginWorks(email, "newsecret"))
    }

    @Test
    fun emailAndPasswordChangeRefuseUnchangedInvalidInUseAndUnmatched() {
        val other = newEmail()
        emailAccount(other)
        val email = newEmail()
        var view = openAccountEdit(email)
        click(view, R.id.button_account_email_change)
        view = open("AccountEmailChangeFragment")
        // A case-only difference counts as unchanged, a malformed address is refused locally, and
        // an address held by another account returns the server's message.
        for ((input, message) in listOf(email.uppercase() to string(R.string.error_email_unchanged),
                "parent@" to string(R.string.error_email_invalid), other to "Email in use.")) {
            type(view, R.id.input_email_new, input)
            click(view, R.id.button_save)
            assertEquals(message, takeAlert(activity))
        }
        on("AccountEmailChangeFragment")
        back(activity)

        click(open("AccountEditFragment"), R.id.button_account_password_change)
        view = open("AccountPasswordChangeFragment")
        // The first pass enters abc in both fields; the second enters newsecret with a different
        // repeat, so each error is raised alone.
        for ((repeat, message) in listOf("abc" to R.string.error_password_invalid, "newsecret2" to R.string.error_password_unmatched)) {
            type(view, R.id.input_password_new, if (repeat == "abc") "abc" else "newsecret")
            type(view, R.id.input_password_repeat, repeat)
            click(view, R.id.button_change)
            assertEquals(string(message), takeAlert(activity))
        }
        on("AccountPasswordChangeFragment")
        // No refused change reached the server, since the original password still works.
        assertTrue(emailLoginWorks(email, PASSWORD))
    }
}
