/*
 * Builds a profile display entry from a profile's id, name and avatar, copying no other fields.
 */
package com.calsania.lucy.client.rpuser

import com.calsania.lucy.client.rpuser.dto.RpUserProfileDisplayDto
import com.calsania.lucy.client.rpuser.dto.RpUserProfileDto

fun RpUserProfileDto.ToDisplay(): RpUserProfileDisplayDto
{
    return RpUserProfileDisplayDto(id = this.id, name= this.name, avatar= this.avatar)
}
