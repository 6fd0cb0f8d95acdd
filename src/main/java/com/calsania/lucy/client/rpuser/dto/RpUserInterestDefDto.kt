/*
 * One interest definition sent after login: an id and its name.
 */
package com.calsania.lucy.client.rpuser.dto

data class RpUserInterestDefDto(
    var id: String,
    var name: String
)
