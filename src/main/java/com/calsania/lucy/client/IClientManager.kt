/*
 * Declares a callback-based contract for account and service-health operations. Each operation
 * returns nothing and reports its outcome only through the supplied handlers: onSuccess gets a
 * typed response and onFailure gets an integer result code. The underlying account and healthcheck
 * clients, along with stored and logged-in user values, are exposed as read-only properties.
 */
package com.calsania.lucy.client

import com.calsania.lucy.client.account.IAccountClient
import com.calsania.lucy.client.account.dto.AccountLinkResponse
import com.calsania.lucy.client.account.dto.AccountLoginResponse
import com.calsania.lucy.client.healthcheck.IHealthcheckClient
import com.calsania.lucy.client.healthcheck.dto.HealthcheckResponse

interface IClientManager {
    val accountClient: IAccountClient
    val healthcheckClient: IHealthcheckClient
    val storedUserId: String
    val storedUserSecret: String
    val loginUserId: String
    val loginUserEmail: String
    val loginUserDisplayName: String

    fun IsLoggedIn(): Boolean
    fun IsLinked(): Boolean
    /**
     * The provider string here is the same kind of value that LoginExternalIdentity and Link take
     * as their provider argument.
     */
    fun IsLinkedWith(provider: String): Boolean

    fun Healthcheck(
        clientType: String,
        clientVersion: Int,
        onSuccess: (response: HealthcheckResponse) -> Unit,
        onFailure: (resultCode: Int) -> Unit
    )

    fun Login(
        onSuccess: (response: AccountLoginResponse) -> Unit,
        onFailure: (resultCode: Int) -> Unit
    )

    fun LoginExternalIdentity(
        provider: String,
        userId: String,
        token: String,
        isCreateAllowed: Boolean,
        onSuccess: (response: AccountLoginResponse) -> Unit,
        onFailure: (resultCode: Int) -> Unit
    )

    fun Logout(
        onSuccess: () -> Unit,
        onFailure: (resultCode: Int) -> Unit
    )

    fun Link(
        provider: String,
        userId: String,
        token: String,
        allowMove: Boolean,
        onSuccess: (response: AccountLinkResponse) -> Unit,
        onFailure: (resultCode: Int) -> Unit
    )
}
