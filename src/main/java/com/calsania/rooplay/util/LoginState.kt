/*
 * Records the sign-in method in process memory only. Nothing is persisted, so it is empty again
 * after a restart until a caller of setIdentityType sets it.
 */
package com.calsania.rooplay.util

/**
 * How the user signed in during this run of the app ("Email", or an external identity provider).
 */
object LoginState {
    private var _identityType = ""

    /**
     * Empty when nobody signed in since the last reset.
     */
    val identityType: String
        get() = _identityType

    fun reset() {
        _identityType = ""
    }

    fun setIdentityType(identityType: String) {
        _identityType = identityType
    }
}
