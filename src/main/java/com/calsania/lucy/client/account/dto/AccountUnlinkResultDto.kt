/*
 * One unlink outcome: a result string and the provider it concerns.
 */
package com.calsania.lucy.client.account.dto

data class AccountUnlinkResultDto(
  var result: String,
  var provider: String
)
