/*
 * Starts from the AppContainer that the Robolectric application builds, and checks what it
 * exposes: config read from resources, preferences written to the "rooplay" SharedPreferences
 * file, an analytics tracker that is already initialised, and a request factory that follows
 * runtime config. The remaining tests exercise the building blocks directly: config chaining, how
 * the analytics user id is chosen, the email and password checks, and whether every icon name the
 * catalogue helpers produce resolves to a resource.
 */
package com.calsania.rooplay.core

import android.content.Context
import app.analytics.FirebaseAnalyticsTracker
import app.config.ChainedConfigProvider
import app.config.MapConfigProvider
import app.preferences.SharedPreferencesStore
import com.calsania.lucy.client.rpapp.dto.RpAppCategoryDto
import com.calsania.lucy.client.rpapp.dto.RpAppTagDto
import com.calsania.lucy.client.rpuser.dto.RpUserAvatarDefDto
import com.calsania.lucy.servicerequest.ServiceRequestFactory
import com.calsania.rooplay.util.EmailValidator
import com.calsania.rooplay.util.VersionFormatter
import com.calsania.rooplay.util.avatarImage
import com.calsania.rooplay.util.categoryIcon
import com.calsania.rooplay.util.difficultyIconName
import com.calsania.rooplay.util.starIconName
import com.calsania.rooplay.util.tagIconName
import com.calsania.rooplay.util.toAvatarSetId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The container RooplayApplication builds, and the rules its parts carry. */
@RunWith(RobolectricTestRunner::class)
class AppContainerTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Read again on every access, so each use sees the container currently held by AppContainer.
     */
    private val container get() = AppContainer.get()

    @Test
    fun applicationStartBuildsTheContainer() {
        // RooplayApplication.onCreate has run: config comes from the string resources
        assertEquals("1", container.config.getValue("client.Version"))
        // The formatter puts "Version " in front of client.Version.
        assertEquals("Version 1", VersionFormatter.format(container.config))
        // client.Unrestricted is never set by default
        assertEquals("", container.config.getValue("client.Unrestricted"))

        container.preferences.putString("account.Email", "parent@example.org")
        assertEquals("parent@example.org", container.preferences.getString("account.Email", ""))
        // Reading the raw SharedPreferences file shows that the store writes through under the
        // same key.
        assertEquals("parent@example.org",
            context.getSharedPreferences("rooplay", Context.MODE_PRIVATE).getString("account.Email", null))

        assertTrue((container.analytics as FirebaseAnalyticsTracker).isInitialized())
    }

    @Test
    fun runtimeConfigPointsTheClientsAtAServer() {
        // Set after startup; the factory read below already reflects it.
        container.runtimeConfig.put("client.ServerUrl", "http://127.0.0.1:4567/")
        val factory = container.requestFactory as ServiceRequestFactory
        // The trailing slash of the configured URL is dropped from BaseUri.
        assertEquals("http://127.0.0.1:4567", factory.BaseUri)
        assertEquals("Android", factory.ClientType)
        assertEquals(1, factory.ClientVersion)
    }

    @Test
    fun laterProvidersWinAndEmptyValuesCountAsUnset() {
        val low = MapConfigProvider().apply { put("a", "low"); put("b", "low") }
        val high = MapConfigProvider().apply { put("a", "high"); put("b", "") }
        // Providers added later take priority: "a" resolves to "high". High's empty "b" counts as
        // unset, so "b" falls back to "low", and "c", set nowhere, gets the default.
        val chain = ChainedConfigProvider().apply { addProvider(low); addProvider(high) }
        assertEquals("high", chain.getValue("a", "default"))
        assertEquals("low", chain.getValue("b", "default"))
        assertEquals("default", chain.getValue("c", "default"))
    }

    @Test
    fun nullRemovesARuntimeValue() {
        val map = MapConfigProvider()
        map.put("k", "v")
        // Putting null removes the key instead of storing null.
        map.put("k", null)
        assertNull(map["k"])
        assertEquals("d", map.getValue("k", "d"))
    }

    @Test
    fun analyticsUserIdIsOverrideThenStoredThenGenerated() {
        // Each call uses a freshly named preferences file, so earlier calls leave nothing behind.
        // It returns the store so the test can read which id the tracker saved.
        fun tracker(override: String?, stored: String?): SharedPreferencesStore {
            val prefs = SharedPreferencesStore(context.getSharedPreferences("t" + System.nanoTime(), Context.MODE_PRIVATE))
            if (stored != null) prefs.putString("analytics.UserId", stored)
            val config = MapConfigProvider().apply { put("analytics.UserIdOverride", override) }
            FirebaseAnalyticsTracker(config, prefs, container.logger, context).initialize()
            return prefs
        }
        // An override beats a stored id and also replaces it in the store.
        assertEquals("override1", tracker("override1", "stored1").getString("analytics.UserId", ""))
        assertEquals("stored1", tracker(null, "stored1").getString("analytics.UserId", ""))
        // With no override and nothing stored, the generated id is 32 lower-case hex characters.
        assertTrue(Regex("[0-9a-f]{32}").matches(tracker(null, null).getString("analytics.UserId", "")))
    }

    @Test
    fun emailAndPasswordRules() {
        assertTrue(EmailValidator.isValidEmail("parent@example.org"))
        assertTrue(EmailValidator.isValidEmail("a.b+c@mail.example.co"))
        assertFalse(EmailValidator.isValidEmail(""))
        // A domain without a dot is rejected.
        assertFalse(EmailValidator.isValidEmail("parent@example"))
        assertFalse(EmailValidator.isValidEmail("parent example@x.org"))
        assertFalse(EmailValidator.isValidEmail("@example.org"))
        assertTrue(EmailValidator.isValidPassword("secret"))
        // "secret" has six characters and passes while "short" has five and fails; six spaces fail
        // as well, despite their length.
        assertFalse(EmailValidator.isValidPassword("short"))
        assertFalse(EmailValidator.isValidPassword("      "))
    }

    @Test
    fun everyCatalogueIconExists() {
        val names = ArrayList<String>()
        listOf("General", "Math", "Reading", "Science", "Art").forEach {
            val category = RpAppCategoryDto("x", it, listOf())
            names += categoryIcon(category)
            // Each category also has a separate icon for its completed state.
            names += categoryIcon(category, completed = true)
        }
        listOf("Puzzle", "Action", "Adventure", "Arcade", "Board", "Cards", "New", "Music", "Drawing", "Memory",
            "Racing", "Popular", "Sports", "Story", "Counting", "Shapes", "Letters", "Words", "Animals", "Plants",
            "Colors", "Painting").forEach {
            names += tagIconName(RpAppTagDto("x", it))
            names += tagIconName(RpAppTagDto("x", it), true)
        }
        (1..4).forEach { names += it.toString().starIconName; names += it.toString().toAvatarSetId() }
        (1..3).forEach { names += it.difficultyIconName }
        (1..8).forEach { names += RpUserAvatarDefDto(it.toString(), "icon_avatar_$it").avatarImage() }
        (0..4).forEach { names += "progress_category_$it" }

        // getResourceId returns 0 for a name it cannot find, and each failure message is the
        // missing name itself.
        names.forEach { assertNotEquals(it, 0, container.appSession.getResourceId(it)) }
        // A name written in "@drawable/" form resolves too.
        assertNotEquals(0, container.appSession.getResourceId("@drawable/progress_star"))
        assertEquals(0, container.appSession.getResourceId("no_such_icon"))
    }
}
