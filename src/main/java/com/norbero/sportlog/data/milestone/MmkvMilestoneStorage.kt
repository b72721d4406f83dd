/*
 * Backs MilestoneStorage with a named MMKV instance that opens lazily. MMKV must therefore be
 * initialized before the first getString or putString call, though not before construction. A null
 * decode falls back to the caller's default.
 */
package com.norbero.sportlog.data.milestone

import com.tencent.mmkv.MMKV

class MmkvMilestoneStorage(
    mmapId: String = MMKV_ID
) : MilestoneStorage {
    private val mmkv: MMKV by lazy { MMKV.mmkvWithID(mmapId) }

    override fun getString(key: String, default: String): String {
        return mmkv.decodeString(key, default) ?: default
    }

    override fun putString(key: String, value: String) {
        mmkv.encode(key, value)
    }

    companion object {
        const val MMKV_ID = "sanle_randong_milestone_store"
    }
}
