/*
 * Wraps the single result string of a password reset reply.
 */
package com.calsania.lucy.client.account.dto

data class AccountPasswordResetResponse(
  var result: String
)
