/*
 * Holds one account's profile, contact and sign-in fields; id, secretSalt and the numeric and
 * boolean fields are non-null, the rest may be null.
 */
package com.calsania.lucy.client.account.dto

data class UserDto(
        var id: String,
        var username: String?,
        var displayName: String?,
        var avatar: String?,
        var centralId: Long,
        var accountStatus: Int,
        var email: String?,
        var firstName: String?,
        var lastName: String?,
        var facebookUserId: String?,
        var secretSalt: String,
        var isPasswordSet: Boolean
)
