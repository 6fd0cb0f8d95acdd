/*
 * Server reply to a healthcheck, carrying server details, the client version limits, the login
 * salt and optional config. Its result string is read only through getResult and compared against
 * the constants in Result.
 */
package com.calsania.lucy.client.healthcheck.dto

data class HealthcheckResponse(
    private var result: String,
    var serverTime: String,
    var serverBuildNumber: Int,
    var clientType: String,
    var clientTypeVersionMin: Int,
    var clientVersion: Int,
    var loginSalt: String,
    var clusterName: String,
    var dbName: String,
    var config: ConfigDto?
) {
    /**
     * Exposes the private result property, which is still mutable inside the class.
     */
    fun getResult(): String = result

    // Values of result
    companion object Result {
        const val Ok = "Ok";
        const val NeedsUpgrade =
            "NeedsUpgrade";
        const val ErrorClientTypeNotSupported =
            "ErrorClientTypeNotSupported";
        const val ErrorClientTypeUnrecognized =
            "ErrorClientTypeUnrecognized";
        const val Invalid = "Invalid";
    }
}
