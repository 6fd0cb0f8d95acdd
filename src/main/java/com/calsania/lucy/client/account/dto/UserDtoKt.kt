/*
 * Derives a user's linked sign-in identities and a reduced public profile from UserDto; each
 * identity built embeds a fresh copy of that profile.
 */
@file:JvmName("UserDtoKt")

package com.calsania.lucy.client.account.dto

import com.calsania.lucy.client.social.dto.ExternalIdentityDto

fun UserDto.GetExternalIdentities(): List<ExternalIdentityDto> {
    val externalIdentities: MutableList<ExternalIdentityDto> = mutableListOf()
    // An email identity requires both a set password and a non-empty address, so a user with an
    // email but no password gets none.
    if (this.isPasswordSet && !this.email.isNullOrEmpty())
        externalIdentities.add(ExternalIdentityDto("Email", this.email!!, this.ToUserInfoDto()))

    if (!this.facebookUserId.isNullOrEmpty()) {
        externalIdentities.add(ExternalIdentityDto("Facebook", this.facebookUserId!!, this.ToUserInfoDto()))
    }

    return externalIdentities
}

fun UserDto.ToUserInfoDto(): UserInfoDto {
    return UserInfoDto(this.id, this.username, this.displayName, this.avatar)
}
