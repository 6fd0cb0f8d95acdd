/*
 * Carries the public subset of a user: id plus optional name fields and avatar.
 */
package com.calsania.lucy.client.account.dto

data class UserInfoDto(
	var id: String,
	var username: String?,
	var displayName: String?,
	var avatar: String?
)
