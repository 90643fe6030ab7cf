/*
 * Persists three string values in the private preferences file named after the package: a
 * biometric initialization vector and two odd-variation settings. Each save writes one key with
 * apply(), which updates memory at once and writes to disk asynchronously. Each getter returns an
 * empty string when its key was never saved.
 */
package it.ixtevik.ixtevik_scommesse

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesManager(private val context: Context) {

    private val BIOMETRIC_SHARED_INITIALIZATION_VECTOR = "it.ixtevik.iv"
    private val ODD_VARIATION_ACCEPT = "it.ixtevik.odd_variation_accept"
    private val ODD_VARIATION_REMOVE = "it.ixtevik.odd_variation_remove"

    fun getInitializationVector(): String? {
        return getSharedPreferences().getString(BIOMETRIC_SHARED_INITIALIZATION_VECTOR, "")
    }

    fun saveInitializationVector(str: String) {
        getSharedPreferences().edit().run {
            putString(BIOMETRIC_SHARED_INITIALIZATION_VECTOR, str)
            apply()
        }
    }

    fun saveOddVariationAccept(str: String) {
        getSharedPreferences().edit().run {
            putString(ODD_VARIATION_ACCEPT, str)
            apply()
        }
    }

    fun saveOddVariationRemove(str: String) {
        getSharedPreferences().edit().run {
            putString(ODD_VARIATION_REMOVE, str)
            apply()
        }
    }

    fun getOddVariationAccept(): String? {
        return getSharedPreferences().getString(ODD_VARIATION_ACCEPT, "")
    }

    fun getOddVariationRemove(): String? {
        return getSharedPreferences().getString(ODD_VARIATION_REMOVE, "")
    }

    private fun getSharedPreferences(): SharedPreferences {
        // Mode 0 is MODE_PRIVATE. Going through the application context gives every caller the
        // same file, whatever context built the manager.
        return context.applicationContext.getSharedPreferences(
            context.applicationContext.packageName, 0
        )
    }
}
