package com.calsania.lucy.client

import app.common.preferences.PreferenceStore
import com.calsania.lucy.client.account.IAccountClient
import com.calsania.lucy.client.account.dto.AccountLinkResponse
import com.calsania.lucy.client.account.dto.AccountLoginResponse
import com.calsania.lucy.client.account.dto.ExternalAuthenticationDto
import com.calsania.lucy.client.healthcheck.IHealthcheckClient
import com.calsania.lucy.client.healthcheck.dto.HealthcheckResponse
import com.calsania.lucy.request.IRequest

class ClientManager(
        private val _preferences: PreferenceStore,
        override val HealthcheckClient: IHealthcheckClient,
        override val AccountClient: IAccountClient
) : IClientManager {
    override val StoredUserId: String
        get() {
            // Returns "" when nothing has been stored yet, for example before the first login or
            // after ClearLoginInfo.
            return _preferences.getString("account.UserId", "")
        }

    override val StoredUserSecret: String
        get() {
            return _preferences.getString("account.AccountSecret", "")
        }

    /**
     * Comes from the in-memory login response, not from preferences. Stored credentials alone do
     * not make IsLoggedIn true.
     */
    override val LoginUserId: String
        get() {
            val loginResponse = AccountClient.LoginResponse

            return loginResponse?.User?.Id ?: ""
        }

    override val LoginUserDisplayName: String
        get() {
            val loginResponse = AccountClient.LoginResponse

            return loginResponse?.User?.DisplayName ?: ""
        }

    override val LoginUserEmail: String
        get() {
            val loginResponse = AccountClient.LoginResponse

            return loginResponse?.User?.Email ?: ""
        }

    fun GetLoggedInIdentities(): List<ExternalAuthenticationDto> {
        // Always empty, so Login never sends existing identities.
        return listOf()
    }

    override fun Healthcheck(
            clientType: String,
            mode: Int,
            onSuccess: (HealthcheckResponse) -> Unit,
            onFailure: (Int) -> Unit
    ) {
        // Sends "" as the user id when no account has been stored.
        HealthcheckClient.Check(clientType, mode, StoredUserId)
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

    override fun IsLinked(): Boolean {
        // Requires a login. IsLinkedWith does not check login and only looks at
        // ExternalIdentities.
        return IsLoggedIn() && AccountClient.ExternalIdentities.isNotEmpty()
    }

    override fun IsLinkedWith(provider: String): Boolean {
        return AccountClient.ExternalIdentities.any { identity -> identity.Provider == provider }
    }

    override fun IsLoggedIn(): Boolean {
        return LoginUserId.isNotEmpty()
    }

    private fun HandleOnLinkFailure(
            request: IRequest?,
            code: Int,
            description: String?,
            onFailure: (Int) -> Unit
    ) {
        // Only the code reaches the caller; the request and description are dropped.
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
            id: String,
            token: String,
            upgrade: Boolean,
            onSuccess: (AccountLinkResponse) -> Unit,
            onFailure: (Int) -> Unit
    ) {
        AccountClient.Link(
                null, listOf(ExternalAuthenticationDto(provider, id, token)), upgrade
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
        // With no stored secret, a new account is created instead of logging in.
        if (StoredUserSecret.isNotEmpty()) {
            AccountClient.Login(StoredUserId, StoredUserSecret, loggedInIdentities)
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
            AccountClient.Create(null, listOf(), false)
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
        // The !! assertions throw if User, AccountSecret or SessionToken is null. Keys written
        // before the throw stay written, and onSuccess is not called. Keep these keys in sync with
        // ClearLoginInfo.
        _preferences.putString("account.UserId", response.User!!.Id)
        _preferences.putString("account.AccountSecret", response.AccountSecret!!)
        _preferences.putString("account.SecretSalt", response.User!!.SecretSalt)
        _preferences.putString("account.SessionToken", response.SessionToken!!)
    }

    private fun HandleOnLoginSuccess(
            response: AccountLoginResponse,
            onSuccess: (AccountLoginResponse) -> Unit
    ) {
        // Preferences are updated only on "Success", but onSuccess runs for every parsed response,
        // so callers must check Result themselves.
        if (response.Result == "Success") {
            UpdateLoginInfo(response)
        }
        onSuccess.invoke(response)
    }

    override fun LoginExternalIdentity(
            provider: String,
            id: String,
            token: String,
            override: Boolean,
            onSuccess: (AccountLoginResponse) -> Unit,
            onFailure: (Int) -> Unit
    ) {
        AccountClient.LoginExternalIdentity(
                provider, id, token, override, listOf()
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
        if (!IsLoggedIn()) {
            // 0 signals a local refusal. No request is sent.
            onFailure.invoke(0)
            return
        }

        AccountClient.Logout()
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
     * Removes the same four keys that UpdateLoginInfo writes.
     */
    private fun ClearLoginInfo() {
        _preferences.remove("account.UserId")
        _preferences.remove("account.AccountSecret")
        _preferences.remove("account.SecretSalt")
        _preferences.remove("account.SessionToken")
    }
}
