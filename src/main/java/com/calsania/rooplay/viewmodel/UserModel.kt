/*
 * Holds the user's email for AccountViewModel's user LiveData.
 */
package com.calsania.rooplay.viewmodel

data class UserModel(
        var email: String
)
