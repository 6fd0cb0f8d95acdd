/*
 * Coordinates account and health-check calls and keeps account credentials in the preference store
 * under the account.* keys. Each public call builds a client request, attaches success and failure
 * handlers that reduce results to caller callbacks, and executes it in one chain. Login uses the
 * stored secret to choose between logging in and creating an account. Any login path whose
 * response reports Success writes the returned id, secret, salt and session token, and Logout
 * removes them. Logged-in state is read from the account client's last login response, not from
 * preferences, so the two can differ.
 */
package com.calsania.lucy.client

import app.preferences.PreferenceStore
import com.calsania.lucy.client.account.IAccountClient
import com.calsania.lucy.client.account.dto.AccountLinkResponse
import com.calsania.lucy.client.account.dto.AccountLoginResponse
import com.calsania.lucy.client.account.dto.ExternalAuthenticationDto
import com.calsania.lucy.client.healthcheck.IHealthcheckClient
import com.calsania.lucy.client.healthcheck.dto.HealthcheckResponse
import com.calsania.lucy.request.IRequest

class ClientManager(
        private val _preferences: PreferenceStore,
        override val healthcheckClient: IHealthcheckClient,
        override val accountClient: IAccountClient
) : IClientManager {
    /**
     * The stored values default to empty strings when the key is absent.
     */
    override val storedUserId: String
        get() {
            return _preferences.getString("account.UserId", "")
        }

    override val storedUserSecret: String
        get() {
            return _preferences.getString("account.AccountSecret", "")
        }

    /**
     * These getters return an empty string when there is no login response or its user is null.
     */
    override val loginUserId: String
        get() {
            val loginResponse = accountClient.loginResponse

            return loginResponse?.user?.id ?: ""
        }

    override val loginUserDisplayName: String
        get() {
            val loginResponse = accountClient.loginResponse

            return loginResponse?.user?.displayName ?: ""
        }

    override val loginUserEmail: String
        get() {
            val loginResponse = accountClient.loginResponse

            return loginResponse?.user?.email ?: ""
        }

    /**
     * Always returns an empty list, so Login sends no identities.
     */
    fun GetLoggedInIdentities(): List<ExternalAuthenticationDto> {
        return listOf()
    }

    override fun Healthcheck(
            clientType: String,
            clientVersion: Int,
            onSuccess: (HealthcheckResponse) -> Unit,
            onFailure: (Int) -> Unit
    ) {
        // The stored user id is sent even when it is empty. Only the status code reaches
        // onFailure.
        healthcheckClient.Check(clientType, clientVersion, storedUserId)
                .WithSuccessHandler { response: HealthcheckResponse ->
                    onSuccess.invoke(
                            response
                    )
                }
                .WithFailureHandler { _: IRequest, code: Int, _: String ->
                    onFailure.invoke(
                            code
                    )
                }
                .Execute()
    }

    /**
     * Requires a login, unlike IsLinkedWith, which checks only the account client's identity list.
     */
    override fun IsLinked(): Boolean {
        return IsLoggedIn() && accountClient.externalIdentities.isNotEmpty()
    }

    override fun IsLinkedWith(provider: String): Boolean {
        return accountClient.externalIdentities.any { identity -> identity.provider == provider }
    }

    /**
     * Depends only on the login response's user id, so stored credentials alone do not count as
     * logged in.
     */
    override fun IsLoggedIn(): Boolean {
        return loginUserId.isNotEmpty()
    }

    private fun HandleOnLinkFailure(
            request: IRequest?,
            code: Int,
            description: String?,
            onFailure: (Int) -> Unit
    ) {
        onFailure.invoke(code)
    }

    private fun HandleOnLinkSuccess(
            response: AccountLinkResponse,
            onSuccess: (AccountLinkResponse) -> Unit
    ) {
        onSuccess.invoke(response)
    }

    override fun Link(
            provider: String,
            userId: String,
            token: String,
            allowMove: Boolean,
            onSuccess: (AccountLinkResponse) -> Unit,
            onFailure: (Int) -> Unit
    ) {
        // The link request carries exactly one external identity built from the arguments. Its
        // first argument is null.
        accountClient.Link(
                null, listOf(ExternalAuthenticationDto(provider, userId, token)), allowMove
        )
                .WithSuccessHandler { response: AccountLinkResponse ->
                    HandleOnLinkSuccess(
                            response, onSuccess
                    )
                }
                .WithFailureHandler { requestInfo: IRequest, code: Int, description: String ->
                    HandleOnLinkFailure(
                            requestInfo, code, description, onFailure
                    )
                }
                .Execute()
    }

    override fun Login(onSuccess: (AccountLoginResponse) -> Unit, onFailure: (Int) -> Unit) {
        val loggedInIdentities = GetLoggedInIdentities()
        // A non-empty stored secret means an account exists, so log in with the stored id and
        // secret. Otherwise create a new account. Both paths share the same handlers, so a
        // successful creation is persisted like a login.
        if (storedUserSecret.isNotEmpty()) {
            accountClient.Login(storedUserId, storedUserSecret, loggedInIdentities)
                    .WithSuccessHandler { response: AccountLoginResponse ->
                        HandleOnLoginSuccess(
                                response, onSuccess
                        )
                    }
                    .WithFailureHandler { requestInfo: IRequest, code: Int, description: String ->
                        HandleOnLoginFailure(
                                requestInfo, code, description, onFailure
                        )
                    }
                    .Execute()
        } else {
            accountClient.Create(null, listOf(), false)
                    .WithSuccessHandler { response: AccountLoginResponse ->
                        HandleOnLoginSuccess(
                                response, onSuccess
                        )
                    }
                    .WithFailureHandler { requestInfo: IRequest, code: Int, description: String ->
                        HandleOnLoginFailure(
                                requestInfo, code, description, onFailure
                        )
                    }
                    .Execute()
        }
    }

    private fun HandleOnLoginFailure(
            request: IRequest?,
            code: Int,
            description: String?,
            onFailure: (Int) -> Unit
    ) {
        onFailure.invoke(code)
    }

    private fun UpdateLoginInfo(response: AccountLoginResponse) {
        // The !! assertions throw if user, accountSecret or sessionToken is null. Keys written
        // before the throw stay written, and onSuccess is not called. Keep these keys in sync with
        // ClearLoginInfo.
        _preferences.putString("account.UserId", response.user!!.id)
        _preferences.putString("account.AccountSecret", response.accountSecret!!)
        _preferences.putString("account.SecretSalt", response.user!!.secretSalt)
        _preferences.putString("account.SessionToken", response.sessionToken!!)
    }

    private fun HandleOnLoginSuccess(
            response: AccountLoginResponse,
            onSuccess: (AccountLoginResponse) -> Unit
    ) {
        // onSuccess runs whatever the result string is, but credentials are saved only on
        // "Success". Callers must check response.result themselves.
        if (response.result == "Success") {
            UpdateLoginInfo(response)
        }
        onSuccess.invoke(response)
    }

    /**
     * No already-logged-in identities are sent. isCreateAllowed is passed through to the account
     * client.
     */
    override fun LoginExternalIdentity(
            provider: String,
            userId: String,
            token: String,
            isCreateAllowed: Boolean,
            onSuccess: (AccountLoginResponse) -> Unit,
            onFailure: (Int) -> Unit
    ) {
        accountClient.LoginExternalIdentity(
                provider, userId, token, isCreateAllowed, listOf()
        )
                .WithSuccessHandler { response: AccountLoginResponse ->
                    HandleOnLoginSuccess(
                            response, onSuccess
                    )
                }
                .WithFailureHandler { requestInfo: IRequest, code: Int, description: String ->
                    HandleOnLoginFailure(
                            requestInfo, code, description, onFailure
                    )
                }
                .Execute()
    }

    override fun Logout(onSuccess: () -> Unit, onFailure: (Int) -> Unit) {
        // Without a login, no request is made and onFailure receives 0, which is not a response
        // code.
        if (!IsLoggedIn()) {
            onFailure.invoke(0)
            return
        }

        // Credentials are cleared in both handlers, so a failed server logout still drops local
        // state.
        accountClient.Logout()
                .WithSuccessHandler {
                    ClearLoginInfo()
                    onSuccess.invoke()
                }
                .WithFailureHandler { _: IRequest, code: Int, _: String ->
                    ClearLoginInfo()
                    onFailure.invoke(code)
                }
                .Execute()
    }

    /**
     * Removes exactly the four keys that UpdateLoginInfo writes.
     */
    private fun ClearLoginInfo() {
        _preferences.remove("account.UserId")
        _preferences.remove("account.AccountSecret")
        _preferences.remove("account.SecretSalt")
        _preferences.remove("account.SessionToken")
    }
}
