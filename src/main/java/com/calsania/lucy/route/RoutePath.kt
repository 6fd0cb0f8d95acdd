/*
 * Attaches an HTTP method and URI to a class, read by RouteHelper.
 */
package com.calsania.lucy.route

@Target(AnnotationTarget.CLASS)
annotation class RoutePath
(
    val Method: String,
    val Uri: String
)
