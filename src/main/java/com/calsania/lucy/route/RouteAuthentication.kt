/*
 * Marks a class with three authentication flags, each false by default.
 */
package com.calsania.lucy.route

@Target(AnnotationTarget.CLASS)
annotation class RouteAuthentication
(
    val AllowExternalAuth: Boolean = false,
    val IsAdminRequired: Boolean   = false,
    val Optional: Boolean          = false
)
