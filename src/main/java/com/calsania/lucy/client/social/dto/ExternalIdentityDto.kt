/*
 * Carries an identity provider name, an account id within it, and user details.
 */
package com.calsania.lucy.client.social.dto

import com.calsania.lucy.client.account.dto.UserInfoDto

data class ExternalIdentityDto(

    var provider: String,

    var id: String,

    var userInfo: UserInfoDto)
