/*
 * Pairs a numeric application code with a readable description, published to observers when a
 * request fails.
 */
package com.calsania.rooplay.error

data class ServiceError(
        val applicationCode: Int,
        val description: String
)
