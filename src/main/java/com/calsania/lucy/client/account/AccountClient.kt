/*
 * Builds Account service requests through the shared request factory and attaches handlers that
 * keep local login state in step with the server. Create, Login and both external-identity logins
 * share HandleOnLogin, which stores the response, secret and salt, installs an AuthenticatorLucy
 * on the factory, and rebuilds the identity list. Link, Unlink and Update swap in the returned
 * user and rebuild identities. Logout drops state whether or not it succeeds. Login hashes with
 * nextSalt, so UpdateUserSalt or an earlier successful login must set the salt first.
 */
package com.calsania.lucy.client.account

import com.google.common.io.BaseEncoding
import com.calsania.lucy.authenticator.AuthenticatorLucy
import com.calsania.lucy.client.account.dto.AccountCreateRequest
import com.calsania.lucy.client.account.dto.AccountLinkRequest
import com.calsania.lucy.client.account.dto.AccountLinkResponse
import com.calsania.lucy.client.account.dto.AccountLoginRequest
import com.calsania.lucy.client.account.dto.AccountLoginResponse
import com.calsania.lucy.client.account.dto.AccountLogoutRequest
import com.calsania.lucy.client.account.dto.AccountLogoutResponse
import com.calsania.lucy.client.account.dto.AccountPasswordResetRequest
import com.calsania.lucy.client.account.dto.AccountPasswordResetResponse
import com.calsania.lucy.client.account.dto.AccountUnlinkRequest
import com.calsania.lucy.client.account.dto.AccountUnlinkResponse
import com.calsania.lucy.client.account.dto.AccountUpdateRequest
import com.calsania.lucy.client.account.dto.AccountUpdateResponse
import com.calsania.lucy.client.account.dto.ExternalAuthenticationDto
import com.calsania.lucy.client.account.dto.GetExternalIdentities
import com.calsania.lucy.client.social.dto.ExternalIdentityDto
import com.calsania.lucy.client.social.dto.ExternalIdentityLookupDto
import com.calsania.lucy.servicerequest.IServiceRequest
import com.calsania.lucy.servicerequest.ServiceRequestFactory

import com.google.common.hash.Hashing

/**
 * @see IAccountClient
 */
public class AccountClient(
  private val _requestFactory: ServiceRequestFactory
)
  : IAccountClient
{
  /** local copy of the response from a login call */
  private var _response: AccountLoginResponse? = null

  /** the external identities for the currently logged in user */
  private val _externalIdentities = mutableListOf<ExternalIdentityDto>()

  // Returns the same object HandleOnLogin stored, so Link, Unlink and Update writing its user show
  // up here. It is null before a successful login and after logout.
  public override val loginResponse: AccountLoginResponse?
    get() = _response

  public override var accountSecret: String = ""

  // nextUserId and nextSalt change only through UpdateUserSalt and are not reset by
  // ClearLoginInfo, so the salt survives a logout.
  public override var nextUserId = ""
  public override var nextSalt = ""

  // Resets the secret, response and identities but leaves nextUserId, nextSalt and the factory's
  // Authenticator as they were.
  private fun ClearLoginInfo()
  {
    accountSecret = ""
    _response = null
    _externalIdentities.clear()
  }

  // Any result other than "Success" leaves earlier state untouched. On success, the !! assertions
  // throw if accountSecret, user, sessionToken or relativeSessionTokenExpiry is missing.
  private fun HandleOnLogin(response: AccountLoginResponse)
  {
    if (response.result != "Success")
    {
      return
    }

    _response = response
    accountSecret = response.accountSecret!!
    // The salt is stored before the authenticator is built because nextSalt is passed into it.
    UpdateUserSalt(response.user!!.id, response.user!!.secretSalt)

    _requestFactory.Authenticator =
      AuthenticatorLucy(
        response.user!!.id,
        response.sessionToken!!,
        accountSecret,
        nextSalt,
        response.relativeSessionTokenExpiry!!
      )

    // Must run after _response is assigned, since the identity list is read from it.
    UpdateExternalIdentities()
  }

  private fun UpdateExternalIdentities()
  {
    // Clearing first means a missing response or user yields an empty list rather than stale
    // entries.
    _externalIdentities.clear()
    _response?.user?.let { it.GetExternalIdentities() }?.let { _externalIdentities.addAll(it) }
  }

  public override fun Create(
    displayName: String?,
    externalAuthentications: List<ExternalAuthenticationDto>,
    forceMove: Boolean
  ): IServiceRequest<AccountLoginResponse>
  {
    val request = AccountCreateRequest(
      displayName,
      externalAuthentications,
      forceMove)

    return _requestFactory.Create(AccountLoginResponse::class)
      .WithBody(request)
      .WithSuccessHandler { HandleOnLogin(it) }
  }

  public override fun Link(
    displayName: String?,
    externalAuthentications: List<ExternalAuthenticationDto>,
    allowMove: Boolean
  ): IServiceRequest<AccountLinkResponse>
  {
    val request = AccountLinkRequest(
      allowMove,
      displayName,
      externalAuthentications)

    return _requestFactory.Create(AccountLinkResponse::class)
      .WithBody(request)
      .WithSuccessHandler {
        // With no stored login response, the returned user is discarded and the identity list ends
        // up empty.
        loginResponse?.user = it.user
        UpdateExternalIdentities()
      }
  }

  public override fun Login(
    userId: String,
    accountSecret: String,
    externalAuthentications: List<ExternalAuthenticationDto>
  ): IServiceRequest<AccountLoginResponse>
  {
    // Here accountSecret is the parameter, which shadows the property. Only the SHA-1 of the
    // secret followed by the salt, as UTF-8 and base16 encoded, is sent, never the raw secret. For
    // secret "abc" and salt "xyz", the string hashed is "abcxyz".
    val secretAndSalt = accountSecret + nextSalt
    val hashBytes = Hashing.sha1()
      .hashString(secretAndSalt, Charsets.UTF_8)
      .asBytes()

    val request = AccountLoginRequest(
      createAccountIfNotExists = false,
      userId = userId,
      sha1SecretSalt = BaseEncoding.base16().encode(hashBytes),
      authToLink = externalAuthentications)

    return _requestFactory.Create(AccountLoginResponse::class)
      .WithBody(request)
      .WithSuccessHandler { HandleOnLogin(it) }
  }

  public override fun LoginExternalIdentity(
    identityProvider: String,
    externalUserId: String,
    authToken: String,
    isCreateAllowed: Boolean,
    externalAuthentications: List<ExternalAuthenticationDto>
  ): IServiceRequest<AccountLoginResponse>
  {
    // No userId is sent; the account is found through the external identity, and isCreateAllowed
    // decides whether a missing account may be created.
    val request = AccountLoginRequest(
      externalAuth = ExternalAuthenticationDto(
        identityProvider,
        externalUserId,
        authToken),
      createAccountIfNotExists = isCreateAllowed,
      authToLink = externalAuthentications)

    return _requestFactory.Create(AccountLoginResponse::class)
      .WithBody(request)
      .WithSuccessHandler { HandleOnLogin(it) }
  }

  public override fun LoginExternalIdentityResolve(
    provider: String,
    externalUserId: String,
    authToken: String,
    accountSecret: String
  ): IServiceRequest<AccountLoginResponse>
  {
    // Unlike Login, the account secret goes into the request as given, unhashed and without the
    // salt.
    val request = AccountLoginRequest(
      externalAuth = ExternalAuthenticationDto(
        provider,
        externalUserId,
        authToken),
      accountSecret = accountSecret)

    return _requestFactory.Create(AccountLoginResponse::class)
      .WithBody(request)
      .WithSuccessHandler { HandleOnLogin(it) }
  }

  public override fun Logout(): IServiceRequest<AccountLogoutResponse>
  {
    val request = AccountLogoutRequest()

    // Clearing on failure as well means the local session is dropped even when the server call
    // fails.
    return _requestFactory.Create(AccountLogoutResponse::class)
      .WithBody(request)
      .WithSuccessHandler { ClearLoginInfo() }
      .WithFailureHandler { _, _, _ -> ClearLoginInfo() }
  }

  public override fun PasswordReset(email: String): IServiceRequest<AccountPasswordResetResponse>
  {
    val request = AccountPasswordResetRequest(
      email
    )

    // No handler is attached, so a reset leaves login state unchanged.
    return _requestFactory.Create(AccountPasswordResetResponse::class)
      .WithBody(request)
  }

  public override fun Unlink(identities: MutableList<ExternalIdentityLookupDto>): IServiceRequest<AccountUnlinkResponse>
  {
    val request = AccountUnlinkRequest(identities)

    return _requestFactory.Create(AccountUnlinkResponse::class)
      .WithBody(request)
      .WithSuccessHandler {
        loginResponse?.user = it.user
        UpdateExternalIdentities()
      }
  }

  public override fun Update(request: AccountUpdateRequest): IServiceRequest<AccountUpdateResponse>
  {
    return _requestFactory.Create(AccountUpdateResponse::class)
      .WithBody(request)
      .WithSuccessHandler {
        loginResponse?.user = it.user
        UpdateExternalIdentities()
      }
  }

  // Also called by HandleOnLogin with the logged-in user's secretSalt, which overwrites any value
  // set here.
  public override fun UpdateUserSalt(userId: String, salt: String)
  {
    nextUserId = userId
    nextSalt = salt
  }

  // Exposes the live backing list typed as read-only, so a held reference sees changes from later
  // calls.
  public override val externalIdentities: List<ExternalIdentityDto>
    get() = _externalIdentities
}
