/*
 * Reads the RoutePath annotation from a class, throwing if the argument is null or the annotation
 * is absent.
 */
package com.calsania.lucy.route

object RouteHelper
{
    fun GetRoutePath(requestDto: Any?): RoutePath
    {
        return requestDto!!::class.java.annotations.firstOrNull { it is RoutePath } as RoutePath
    }

    inline fun <reified T> GetRoutePath(): RoutePath
    {
        return T::class.java.annotations.firstOrNull { it is RoutePath } as RoutePath
    }
}
