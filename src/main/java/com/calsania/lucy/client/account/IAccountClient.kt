package com.calsania.lucy.client.account

import com.calsania.lucy.client.account.dto.AccountLinkResponse
import com.calsania.lucy.client.account.dto.AccountLoginResponse
import com.calsania.lucy.client.account.dto.AccountLogoutResponse
import com.calsania.lucy.client.account.dto.AccountPasswordResetResponse
import com.calsania.lucy.client.account.dto.AccountUnlinkResponse
import com.calsania.lucy.client.account.dto.AccountUpdateRequest
import com.calsania.lucy.client.account.dto.AccountUpdateResponse
import com.calsania.lucy.client.account.dto.ExternalAuthenticationDto
import com.calsania.lucy.client.social.dto.ExternalIdentityDto
import com.calsania.lucy.client.social.dto.ExternalIdentityLookupDto
import com.calsania.lucy.servicerequest.IServiceRequest

/**
 * The main interface for all interactions and communications with the Account service.
 */
public interface IAccountClient
{
  /**
   * Whenever the result is a success, contains an entry with "user" that is the [UserDto] for the user.
   * When the local user is updated, the updated [UserDto] is reflected here.
   */
  public val loginResponse: AccountLoginResponse?

  /** list of all linked external identities */
  public val externalIdentities: List<ExternalIdentityDto>

  /** the last account secret */
  public val accountSecret: String

  /** the next salt used for authentication */
  public val nextSalt: String

  /** the userId being used for the next login */
  public val nextUserId: String

  /** sends an account update request */
  public fun Update(request: AccountUpdateRequest): IServiceRequest<AccountUpdateResponse>

  /** sends an account login request */
  public fun Login(
    userId: String,
    accountSecret: String,
    externalAuthentications: List<ExternalAuthenticationDto>):
    IServiceRequest<AccountLoginResponse>

  /** sends an account login request for an external identity */
  public fun LoginExternalIdentity(
    identityProvider: String,
    externalUserId: String,
    authToken: String,
    isCreateAllowed: Boolean,
    externalAuthentications: List<ExternalAuthenticationDto>
  ): IServiceRequest<AccountLoginResponse>

  /** sends an account login request resolving an external identity with the account secret */
  public fun LoginExternalIdentityResolve(
    provider: String,
    externalUserId: String,
    authToken: String,
    accountSecret: String):
    IServiceRequest<AccountLoginResponse>

  /** sends an account create request */
  public fun Create(
    displayName: String?,
    externalAuthentications: List<ExternalAuthenticationDto>,
    forceMove: Boolean):
    IServiceRequest<AccountLoginResponse>

  /** sends an account link request */
  public fun Link(
    displayName: String?,
    externalAuthentications: List<ExternalAuthenticationDto>,
    allowMove: Boolean):
    IServiceRequest<AccountLinkResponse>

  /** sends an account logout request */
  public fun Logout(): IServiceRequest<AccountLogoutResponse>

  /** sends a password reset request for the provided email */
  public fun PasswordReset(email: String): IServiceRequest<AccountPasswordResetResponse>

  /** sends an account unlink request */
  public fun Unlink(identities: MutableList<ExternalIdentityLookupDto>):
    IServiceRequest<AccountUnlinkResponse>

  /** update the temporary salt and user id for the next call */
  public fun UpdateUserSalt(userId: String, salt: String)
}
