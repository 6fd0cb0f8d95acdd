/*
 * Holds identity provider names as string constants whose values match their names, for use
 * wherever a provider is given as a String.
 */
package com.calsania.lucy.common

object ExternalIdentityProvider {

    const val Username = "Username"

    const val SinaWeibo = "SinaWeibo"

    const val TencentWeibo = "TencentWeibo"

    const val Facebook = "Facebook"

    const val GooglePlay = "GooglePlay"

    const val GameCenter = "GameCenter"

    const val Qihoo360 = "Qihoo360"

    const val Email = "Email"

    const val TencentQQ = "TencentQQ"

    const val Steam = "Steam"

    const val Internal = "Internal"

    const val Error = "Error"
}
