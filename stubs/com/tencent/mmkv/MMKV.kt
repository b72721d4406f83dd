/*
 * Stand-in for Tencent's MMKV (com.tencent.mmkv.MMKV), whose AAR holds only Android native
 * libraries that cannot load on the JVM. It keeps the members this app calls and stores for real:
 * each MMKV id is one SharedPreferences file of the context given to initialize().
 */
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val id: String) {

    /** Looked up on every call, so a store opened before a new initialize() writes to the new context. */
    private val prefs: SharedPreferences
        get() = checkNotNull(appContext) { "MMKV.initialize(context) was not called" }
            .getSharedPreferences(id, Context.MODE_PRIVATE)

    fun decodeString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    fun decodeInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    fun encode(key: String, value: String): Boolean = prefs.edit().putString(key, value).commit()

    fun encode(key: String, value: Int): Boolean = prefs.edit().putInt(key, value).commit()

    fun removeValueForKey(key: String) {
        prefs.edit().remove(key).commit()
    }

    companion object {
        private var appContext: Context? = null

        @JvmStatic
        fun initialize(context: Context) {
            appContext = context.applicationContext
        }

        @JvmStatic
        fun mmkvWithID(mmapID: String): MMKV = MMKV(mmapID)

        @JvmStatic
        fun defaultMMKV(): MMKV = MMKV("mmkv.default")
    }
}
