/*
 * Keeps the SDK's strings in one private preferences file, cynefen_sdk. init must come first:
 * preferences is lateinit, so any get or put before it throws; a missing key reads as null.
 */
package com.cynefen.sdk

import android.content.Context
import android.content.SharedPreferences

/**
 * The SDK's key-value storage, backed by Android SharedPreferences. The app calls init once with
 * its Context before the SDK stores or reads anything.
 */
object CynefenSharedPreferences {
    private lateinit var preferences: SharedPreferences

    @JvmStatic
    fun init(context: Context) {
        preferences = context.applicationContext.getSharedPreferences("cynefen_sdk", Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getString(key: String): String? = preferences.getString(key, null)

    @JvmStatic
    fun putString(key: String, value: String?) = preferences.edit().putString(key, value).apply()
}
