/*
 * Reply to the favourite-app request, carrying only a result string.
 */
package com.calsania.lucy.client.rpuser.dto

data class RpUserUpdateFavouriteAppResponse(
    var result: String,)
