/*
 * Shared helpers for the account tests: they sign up, log in, subscribe and create profiles by
 * calling the app's client directly, bypassing the screens, and they read or clear what the
 * install stores. Each call waits until its callback fills a local result, so later steps see the
 * server state it made.
 */
package com.calsania.rooplay.view.account

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.testing.AppTest
import com.calsania.rooplay.view.bootstrap.await
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import java.util.UUID

const val PASSWORD = "secret1"

/**
 * Eight characters of a random UUID keep each address unique, so accounts made by different tests
 * never collide on the server.
 */
fun newEmail() = "parent-${UUID.randomUUID().toString().take(8)}@mail.example"

/** An Email account made on the stand-in through the app's client, which also stores it on this install. */
fun AppTest.emailAccount(email: String, password: String = PASSWORD) {
    var result: String? = null
    // The true flag asks for sign-up; emailLoginWorks passes false here to log in instead.
    AppContainer.get().clientManager.LoginExternalIdentity("Email", email, password, true, { result = it.result }, { fail("sign-up failed: $it") })
    waitUntil("sign-up") { result != null }
    assertEquals("Success", result)
}

/** Whether the stand-in takes this Email login now (the app's client is signed in to it when it does). */
fun AppTest.emailLoginWorks(email: String, password: String): Boolean {
    var result: String? = null
    AppContainer.get().clientManager.LoginExternalIdentity("Email", email, password, false, { result = it.result }, { fail("login: $it") })
    waitUntil("login") { result != null }
    // Any other result returns false rather than failing the test, so callers can assert that a
    // login is refused.
    return result == "Success"
}

/** A paid purchase of the product recorded for the signed-in account. */
fun AppTest.subscribe(product: String = "rooplay.subscription.monthly", token: String = "paid-$product-${UUID.randomUUID()}") =
    await(AppContainer.get().onlineManager.rpSubscription.Subscribe("GooglePlay", product, token))

/** A new profile, remembered as this install's selected one. */
fun AppTest.rememberProfile() {
    AppContainer.get().profileStore.selectedProfileId =
        await(AppContainer.get().onlineManager.rpUser.CreateProfile("Kim", "1", "1", listOf("1"))).profile!!.id
}

/** Forgets the stored account, as signing out does, so the next start goes to Intro. */
fun forgetStoredAccount() {
    // account.Email is not among these keys, so the login screen can still prefill the address.
    listOf("account.UserId", "account.AccountSecret", "account.SecretSalt", "account.SessionToken").forEach {
        AppContainer.get().preferences.remove(it)
    }
}

/** Waits for the alert the current screen shows, closes it and returns its message. */
fun AppTest.takeAlert(activity: FragmentActivity): String {
    val host = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager
    waitUntil("alert") { host.findFragmentByTag("ErrorDialog") != null }
    val dialog = host.findFragmentByTag("ErrorDialog") as DialogFragment
    // dismissNow removes the dialog at once, so a later takeAlert cannot find this one again.
    dialog.dismissNow()
    return dialog.requireArguments().getString("msg")!!
}

fun back(activity: FragmentActivity) = activity.onBackPressedDispatcher.onBackPressed()
