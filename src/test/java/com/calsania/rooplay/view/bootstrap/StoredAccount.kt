/*
 * Helpers that set up server and install state through the app's client before a screen test
 * launches; await turns a callback request into a blocking call that storedAccount and the other
 * test files use.
 */
package com.calsania.rooplay.view.bootstrap

import com.calsania.lucy.servicerequest.IServiceRequest
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.testing.AppTest
import org.junit.Assert.fail
import java.util.UUID

/** Runs the request through the app's client and waits for its answer. */
fun <T> AppTest.await(request: IServiceRequest<T>): T {
    var response: T? = null
    request.WithSuccessHandler { response = it }
        .WithFailureHandler { _, code, description -> fail("request failed: $code $description") }
        .Execute()
    // A null response counts as not yet answered, so a request must succeed with a non-null value.
    waitUntil("response") { response != null }
    return response!!
}

/**
 * An account stored on this install as the app stores it after signing up, optionally subscribed
 * (through a paid purchase) and with a profile created and remembered for the next start.
 */
fun AppTest.storedAccount(subscribed: Boolean = false, profile: Boolean = false) {
    val container = AppContainer.get()
    var result: String? = null
    // Login comes first because the subscription and profile calls act for the signed-in account.
    container.clientManager.Login({ result = it.result }, { fail("login failed: $it") })
    waitUntil("login") { result != null }
    if (subscribed) {
        val product = "rooplay.subscription.monthly"
        await(container.onlineManager.rpSubscription.Subscribe("GooglePlay", product, "paid-$product-${UUID.randomUUID()}"))
    }
    if (profile) {
        val created = await(container.onlineManager.rpUser.CreateProfile("Kim", "1", "1", listOf("1")))
        container.profileStore.selectedProfileId = created.profile!!.id
    }
}
