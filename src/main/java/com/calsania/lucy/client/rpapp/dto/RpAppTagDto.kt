/*
 * A catalogue tag: the id that the tagIds of apps and categories refer to, and its display name.
 */
package com.calsania.lucy.client.rpapp.dto

data class RpAppTagDto(
    var id: String,
    var name: String
)
