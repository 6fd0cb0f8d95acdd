/*
 * Coordinates several rp service clients around one user session. InitUser fetches user state,
 * sets the subscription flag, and loads the app cache, either from the response or from JSON
 * persisted in preferences. It also loads offer data and then marks the user as initialized.
 * IsAppLocked reads the app cache and subscription flag that InitUser fills, plus optional
 * manufacturer and model whitelists from config. The redeem and verify wrappers turn non-success
 * result strings into onFailure(0).
 */
package com.calsania.lucy.client

import android.os.Build

import com.calsania.lucy.client.rpapp.RpAppClient
import com.calsania.lucy.client.rpapp.dto.RpAppCacheDto
import com.calsania.lucy.client.rpapp.dto.RpAppCacheResponse
import com.calsania.lucy.client.rpmessage.RpMessageClient
import com.calsania.lucy.client.rpoffer.RpOfferClient
import com.calsania.lucy.client.rpoffer.dto.RpOfferRedeemResponse
import com.calsania.lucy.client.rpsubscription.RpSubscriptionClient
import com.calsania.lucy.client.rpsubscription.dto.RpSubscriptionSubscribeResponse
import com.calsania.lucy.client.rpuser.RpUserClient
import com.calsania.lucy.client.rpuser.dto.RpUserInitResponse
import com.calsania.rooplay.core.AppContainer
import app.config.ConfigProvider
import app.core.json.JsonCodec
import app.preferences.PreferenceStore

class RooplayOnlineManager(
    private val _config: ConfigProvider,
    private val _preferences: PreferenceStore,
    private val _jsonCodec: JsonCodec,
    val rpUser: RpUserClient,
    val rpApp: RpAppClient,
    val rpSubscription: RpSubscriptionClient,
    val rpOffer: RpOfferClient,
    val rpMessage: RpMessageClient
) {
    /**
     * Set to true only inside the InitUser success handler, after the cache and offers are loaded
     * and before onSuccess runs, and never reset here.
     */
    var IsUserInitialized = false
        private set

    private val _logging      = AppContainer.get().logger

    /**
     * An empty or unset whitelist means no lock. Otherwise the device is locked unless
     * Build.MANUFACTURER exactly matches a trimmed entry; for example, "Acme, Beta" becomes
     * ["Acme","Beta"], so a device reporting "acme" is locked.
     */
    private fun IsDeviceLockedByManufacturer(): Boolean {
        val manufacturerWhitelist = _config.getValue("client.ManufacturerWhitelist", "")
        if (manufacturerWhitelist.isEmpty()) return false

        _logging.debug("Locked to device manufacturer: $manufacturerWhitelist")

        val whitelist = SplitStringBy(manufacturerWhitelist, ",")
        val deviceManufacturer = Build.MANUFACTURER

        _logging.debug("Device manufacturer: $deviceManufacturer")

        return !whitelist.contains(deviceManufacturer)
    }

    private fun IsDeviceLockedByModel(): Boolean {
        val modelWhitelist = _config.getValue("client.ModelWhitelist", "")
        if (modelWhitelist.isEmpty()) return false

        _logging.debug("Locked to device manufacturer: $modelWhitelist")

        val whitelist = SplitStringBy(modelWhitelist, ",")
        val deviceModel = Build.MODEL

        _logging.debug("Device model: $deviceModel")

        return !whitelist.contains(deviceModel)
    }

    /**
     * Both keys are written together, because InitUser and RefreshAppCache read the id to send to
     * the server and the JSON as the fallback cache.
     */
    private fun PersistAppCache(cache: RpAppCacheDto) {
        val cacheJson = _jsonCodec.encode(RpAppCacheDto::class, cache)
        _preferences.putString("rpapp.CacheId", cache.cacheId)
        _preferences.putString("rpapp.Cache", cacheJson)
    }

    /**
     * If decoding yields null, an empty cache with a blank id and empty lists is returned instead.
     */
    private fun RestoreAppCache(json: String): RpAppCacheDto
        = _jsonCodec.decode(RpAppCacheDto::class, json) ?: RpAppCacheDto("", "", listOf(), listOf(), listOf(), listOf())

    /**
     * The delimiter is matched as a whole string, not as a set of characters, and a trailing
     * delimiter leaves an empty entry after trimming.
     */
    private fun SplitStringBy(src: String, delimiters: String): List<String>
        = src.split(delimiters).map { part -> part.trim() }

    val distribution: String
        get() = _config.getValue("client.Distribution", "Unknown")

    fun AddRecentlyPlayedApp(appId: String, elapsed: Double) {
        // Values below 60 are dropped. Otherwise the value is multiplied by 1000 and truncated to
        // Int, so 90.5 is sent as 90500.
        if (elapsed < 60) return

        rpUser
            .AddRecentAppId(distribution, appId, (1000 * elapsed).toInt())
            .Execute()
    }

    fun InitUser(
        onSuccess: (response: RpUserInitResponse) -> Unit,
        onFailure: (resultCode: Int) -> Unit
    ) {
        // Both values are read before the request starts, so the fallback is whatever was stored
        // at call time; "0" is sent when no cache id was ever persisted.
        val cacheId = _preferences.getString("rpapp.CacheId", "0")
        val cacheJson = _preferences.getString("rpapp.Cache", "")

        rpUser
            .Init(distribution, cacheId)
            .WithSuccessHandler { response ->
                val isUnrestricted = AppContainer.get().config.getValue("client.Unrestricted") == "true"
                // The config value must be exactly "true" to grant access regardless of the
                // server's subscription answer.
                rpSubscription.isSubscribed = response.isSubscribed || isUnrestricted

                val updatedCache = response.cache
                if (updatedCache == null) {
                    // No new cache from the server: fall back to the stored one
                    val restoredCache = RestoreAppCache(cacheJson)
                    rpApp.UpdateCache(restoredCache)
                } else {
                    rpApp.UpdateCache(updatedCache)
                    PersistAppCache(updatedCache)
                }

                // Offers load before IsUserInitialized flips, so a true flag means the cache,
                // subscription and offers are all in place.
                rpOffer.UpdateDefs(response.offerDefs)
                rpOffer.UpdateInstances(response.offerInstances)

                IsUserInitialized = true

                onSuccess(response)
            }
            .WithFailureHandler { _, resultCode, _ ->
                onFailure(resultCode)
            }.Execute()
    }

    /**
     * Free apps are never locked. Any other app is locked when the device fails a whitelist or the
     * user is not subscribed, e.g. a paid app on a whitelisted device with isSubscribed false is
     * locked.
     */
    fun IsAppLocked(appId: String): Boolean = !rpApp.cache.IsAppFree(appId) && (IsDeviceLocked() || !rpSubscription.isSubscribed)

    fun IsDeviceLocked(): Boolean = IsDeviceLockedByManufacturer() || IsDeviceLockedByModel()

    fun RedeemOffer(
        name: String,
        onSuccess: (response: RpOfferRedeemResponse) -> Unit,
        onFailure: (resultCode: Int) -> Unit
    ) {
        rpOffer
            .Redeem(name)
            .WithSuccessHandler { response ->
                if (response.result == "Success") {
                    onSuccess(response)
                } else {
                    // A completed request whose result is not exactly "Success" reaches onFailure
                    // with 0 rather than a request result code.
                    onFailure(0)
                }
            }
            .WithFailureHandler { _, resultCode, _ ->
                onFailure(resultCode)
            }
            .Execute()
    }

    fun RefreshAppCache(
        onSuccess: (response: RpAppCacheResponse) -> Unit,
        onFailure: (resultCode: Int) -> Unit
    ) {
        // Reads the stored cache state the same way InitUser does, with "0" as the default id.
        val cacheId = _preferences.getString("rpapp.CacheId", "0")
        val cacheJson = _preferences.getString("rpapp.Cache", "")

        rpApp
            .GetApps(distribution, cacheId)
            .WithSuccessHandler { response ->
                val updatedCache = response.cache
                if (updatedCache == null) {
                    // No new cache from the server: fall back to the stored one
                    val restoredCache = RestoreAppCache(cacheJson)
                    rpApp.UpdateCache(restoredCache)
                } else {
                    PersistAppCache(updatedCache)
                }

                onSuccess(response)
            }
            .WithFailureHandler { _, resultCode, _ ->
                onFailure(resultCode)
            }.Execute()
    }

    fun VerifySubscription(
        provider: String,
        signature: String,
        meta: String,
        onSuccess: (response: RpSubscriptionSubscribeResponse) -> Unit,
        onFailure: (resultCode: Int) -> Unit
    ) {
        rpSubscription
            .Verify(provider, signature, meta)
            .WithSuccessHandler { response ->
                if (response.result == "Success" || response.result == "Ok") {
                    onSuccess(response)
                } else {
                    onFailure(0)
                }
            }
            .WithFailureHandler { _, resultCode, _ ->
                onFailure(resultCode)
            }
            .Execute()
    }
}
