package com.norbero.sportlog.util

import com.tencent.mmkv.MMKV

/** App-wide key-value store over MMKV's default instance; a missing key reads as the default. */
object MMKVStore {
    private val kv: MMKV get() = MMKV.defaultMMKV()

    fun getString(key: String, default: String = ""): String = kv.decodeString(key, default) ?: default
    fun putString(key: String, value: String) { kv.encode(key, value) }
    fun getInt(key: String, default: Int): Int = kv.decodeInt(key, default)
    fun putInt(key: String, value: Int) { kv.encode(key, value) }
    fun remove(key: String) = kv.removeValueForKey(key)
}
