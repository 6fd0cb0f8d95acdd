/*
 * Form checks for sign-in: an email shape test by regular expression and a minimum password
 * length.
 */
package com.calsania.rooplay.util

object EmailValidator {
    private const val PASSWORD_LENGTH_MIN = 6

    /**
     * Anchored at both ends, so surrounding spaces or trailing text fail the match.
     */
    private val emailPattern = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$")

    /**
     * One "@", a non-empty local part and a dotted domain ending in at least two letters. The text
     * is checked as given, so callers trim it first.
     */
    fun isValidEmail(email: String): Boolean = emailPattern.matches(email)

    /**
     * At least 6 characters, not all of them spaces.
     */
    fun isValidPassword(password: String): Boolean =
        password.length >= PASSWORD_LENGTH_MIN && password.isNotBlank()
}
