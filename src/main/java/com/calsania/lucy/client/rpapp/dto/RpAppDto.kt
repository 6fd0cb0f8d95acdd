package com.calsania.lucy.client.rpapp.dto

/**
 * One app of the catalogue. icon and url are absolute URLs; aspect is the game page's aspect ratio,
 * e.g. "16:9". starId names the kind of star the app awards, up to starEarnMax of them.
 */
data class RpAppDto(
    var id: String,
    var title: String,
    var icon: String,
    var url: String,
    var aspect: String,
    var starId: String,
    var difficulty: Int,
    var starEarnMax: Int,
    var categoryIds: List<String>,
    var tagIds: List<String>
)
