/*
 * Backs one string property with one preference key, so each read or write of selectedProfileId
 * goes straight to the store, with no copy held in memory.
 */
package com.calsania.rooplay.core

import app.preferences.PreferenceStore

/**
 * The profile last selected on this device, kept in preferences so sign-in can select it again.
 */
class ProfileStore(private val preferences: PreferenceStore) {

    /**
     * Empty when no profile has been stored. Setting it empty forgets the profile.
     */
    var selectedProfileId: String
        get() = preferences.getString("rpuser.SelectedProfileId", "")
        set(value) {
            // Removing the key, rather than storing "", leaves it absent.
            if (value.isEmpty()) {
                preferences.remove("rpuser.SelectedProfileId")
                return
            }

            preferences.putString("rpuser.SelectedProfileId", value)
        }
}
