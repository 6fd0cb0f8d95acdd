/*
 * A process-wide service locator reached through get(). Init builds the config chain, preferences,
 * logger, strings, resource lookup, profile store, billing and analytics in order of dependency,
 * since the logger and analytics read config and preferences. The network services live in an
 * inner Network object, created by the first read of requestFactory, clientManager or
 * onlineManager, and all three share that object and its request factory. Init drops any earlier
 * Network, so the next read builds it from the new config.
 */
package com.calsania.rooplay.core

import android.content.Context
import android.content.res.Resources
import app.analytics.FirebaseAnalyticsTracker
import app.config.ChainedConfigProvider
import app.config.ConfigProvider
import app.config.MapConfigProvider
import app.config.resources.ResourceConfigProvider
import app.core.json.JsonCodec
import app.core.ui.AppSession
import app.events.AnalyticsEvents
import app.logging.LogcatLogger
import app.logging.Logger
import app.preferences.PreferenceStore
import app.preferences.SharedPreferencesStore
import app.resources.StringResources
import com.calsania.lucy.client.ClientManager
import com.calsania.lucy.client.IClientManager
import com.calsania.lucy.client.RooplayOnlineManager
import com.calsania.lucy.client.account.AccountClient
import com.calsania.lucy.client.healthcheck.HealthcheckClient
import com.calsania.lucy.client.rpapp.RpAppClient
import com.calsania.lucy.client.rpmessage.RpMessageClient
import com.calsania.lucy.client.rpoffer.RpOfferClient
import com.calsania.lucy.client.rpsubscription.RpSubscriptionClient
import com.calsania.lucy.client.rpuser.RpUserClient
import com.calsania.lucy.http.AndroidHttpProvider
import com.calsania.lucy.servicerequest.IServiceRequestFactory
import com.calsania.lucy.servicerequest.ServiceRequestFactory
import com.calsania.rooplay.billing.BillingStandIn

/**
 * Holds one of each service for the whole process. RooplayApplication calls Init before any screen
 * reads a member.
 *
 * The network services (requestFactory, clientManager, onlineManager) are built on first use, and
 * read client.ServerUrl, client.Type and client.Version from config at that moment. A value put
 * into runtimeConfig before then, such as a test server's address, is the one they use.
 */
class AppContainer private constructor() {

    /**
     * All are lateinit, so reading one before Init throws UninitializedPropertyAccessException;
     * the setters are private, so only Init assigns them.
     */
    lateinit var runtimeConfig: MapConfigProvider
        private set
    lateinit var config: ConfigProvider
        private set
    lateinit var preferences: PreferenceStore
        private set
    lateinit var logger: Logger
        private set
    lateinit var analytics: AnalyticsEvents
        private set
    lateinit var stringResources: StringResources
        private set
    lateinit var appSession: AppSession
        private set
    lateinit var profileStore: ProfileStore
        private set
    lateinit var billing: BillingStandIn
        private set

    private var network: Network? = null

    val requestFactory: IServiceRequestFactory
        get() = network().requestFactory
    val clientManager: IClientManager
        get() = network().clientManager
    val onlineManager: RooplayOnlineManager
        get() = network().onlineManager

    /**
     * Builds every service again, so a second call (a new Application in the same process, as in
     * tests) starts from a clean state.
     */
    fun Init(context: Context, resources: Resources) {
        network = null

        runtimeConfig = MapConfigProvider()
        config = ChainedConfigProvider().apply {
            // Added last, so values set at run time win over the string resources.
            addProvider(ResourceConfigProvider(context))
            addProvider(runtimeConfig)
        }

        // One private preferences file shared by every service that takes preferences.
        preferences = SharedPreferencesStore(context.getSharedPreferences("rooplay", Context.MODE_PRIVATE))

        logger = LogcatLogger().apply {
            setTag("Rooplay")
            // Read once, while runtimeConfig is still empty, so only a resource value of exactly
            // "true" turns logging on.
            setEnabled(config.getValue("client.LoggingEnabled", "false") == "true")
        }

        stringResources = StringResources(resources)
        appSession = AppSession(context)
        // Uses the same preferences, so the selected profile is stored in that file.
        profileStore = ProfileStore(preferences)
        billing = BillingStandIn()

        // Built last because it takes config, preferences and logger, and initialized at once;
        // AnalyticsInitializer calls initialize again after sign-in.
        analytics = FirebaseAnalyticsTracker(config, preferences, logger, context).apply {
            initialize()
        }
    }

    /**
     * Synchronized, so two threads reading a network member at once get the same Network instead
     * of building two.
     */
    @Synchronized
    private fun network(): Network {
        return network ?: Network().also { network = it }
    }

    /**
     * Inner, so its initializers read the container's config and preferences as they are when this
     * object is built.
     */
    private inner class Network {
        val requestFactory = ServiceRequestFactory(AndroidHttpProvider()).apply {
            // Routes start with "/", and BaseUri is joined to them with no separator.
            BaseUri = config.getValue("client.ServerUrl", "").trimEnd('/')
            ClientType = config.getValue("client.Type", "")
            // A missing or non-numeric version becomes 0.
            ClientVersion = config.getValue("client.Version", "0").toIntOrNull() ?: 0
            // Application errors come back in the x-http-error-* headers of a 200, where ServiceRequest reads them.
            IsMutingErrors = true
        }

        /**
         * One AccountClient shared by the health check and the client manager.
         */
        private val accountClient = AccountClient(requestFactory)

        val clientManager: IClientManager =
            ClientManager(preferences, HealthcheckClient(requestFactory, accountClient), accountClient)

        /**
         * Every client here gets the same request factory, so all share its base URL, client type
         * and version.
         */
        val onlineManager = RooplayOnlineManager(
            config,
            preferences,
            JsonCodec(),
            RpUserClient(requestFactory),
            RpAppClient(requestFactory),
            RpSubscriptionClient(requestFactory),
            RpOfferClient(requestFactory),
            RpMessageClient(requestFactory)
        )
    }

    companion object {
        /**
         * Created together with the class; Init must still run before any member is read.
         */
        private val instance = AppContainer()

        fun get(): AppContainer = instance
    }
}
