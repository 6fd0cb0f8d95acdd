/*
 * Builds the version label straight from config, using "0" when the value is unset.
 */
package com.calsania.rooplay.util

import app.config.ConfigProvider

object VersionFormatter {
    /**
     * The version label, from config: client.Version 3 gives "Version 3".
     */
    fun format(config: ConfigProvider): String = "Version " + config.getValue("client.Version", "0")
}
