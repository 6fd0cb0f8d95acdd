/*
 * Groups a provider name, an id and a token into one value.
 */
package com.calsania.lucy.client.account.dto

data class ExternalAuthenticationDto(
  var provider: String,
  var id: String,
  var token: String
)
