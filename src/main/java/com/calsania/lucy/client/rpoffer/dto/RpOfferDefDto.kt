/*
 * Carries an offer definition's name, level and app id as mutable data.
 */
package com.calsania.lucy.client.rpoffer.dto

data class RpOfferDefDto(
    var name: String,
    var level: Int,
    var appId: String
)
