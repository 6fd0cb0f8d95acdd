/*
 * Holds named integer codes as compile-time constants, grouped by name prefix, with None set to
 * zero.
 */
package com.calsania.lucy.request

/**
 * Every value is distinct, and entries are listed by name rather than by number, so check existing
 * values before adding one.
 */
object ApplicationCode
{
    const val None: Int                               = 0
    const val AccountsEmailDoesNotExists: Int         = 10006
    const val AccountsEmailTaken: Int                 = 10005
    const val AccountsExternalUserDoesNotExists: Int  = 10012
    const val AccountsInvalidAccountSecret: Int       = 10011
    const val AccountsInvalidLogin: Int               = 10008
    const val AccountsUserDoesNotExists: Int          = 10000
    const val PasswordInvalid: Int                    = 20006
    const val SessionRemoved: Int                     = 1003
    const val SessionTokenExpired: Int                = 1002
    const val SessionTokenInvalid: Int                = 1001
    const val SessionTokenRequired: Int               = 1000
}
