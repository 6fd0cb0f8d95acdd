/*
 * Pairs a provider name with an account id, without any user details.
 */
package com.calsania.lucy.client.social.dto

data class ExternalIdentityLookupDto(

    var provider: String, 

    var id: String)
