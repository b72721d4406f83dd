/*
 * Persists milestones and burn logs as two JSON arrays under separate keys in a MilestoneStorage,
 * decoding them with Gson on every read. Reads never throw: a missing, null or malformed array
 * yields an empty list. Saves replace the whole array, so callers read the full list, change it
 * and save all of it back.
 */
package com.norbero.sportlog.data.milestone

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class MilestoneLocalStore(
    private val storage: MilestoneStorage = MmkvMilestoneStorage()
) {
    private val gson = Gson()
    /**
     * The TypeToken keeps the element type so Gson builds BurnMilestone objects rather than
     * generic maps.
     */
    private val milestoneListType: Type = object : TypeToken<List<BurnMilestone>>() {}.type
    private val logListType: Type = object : TypeToken<List<BurnLogEntry>>() {}.type

    /**
     * Decoded and sorted anew on each access, so getMilestone parses the whole array per call.
     */
    val milestones: List<BurnMilestone> get() {
        val raw = storage.getString(KEY_MILESTONES, "[]")
        val list: List<BurnMilestone> = try {
            // Gson returns null for a literal "null" document, which the elvis turns into an empty
            // list.
            gson.fromJson<List<BurnMilestone>>(raw, milestoneListType) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
        // Active milestones first, then most recently updated.
        return list.sortedWith(
            compareBy<BurnMilestone> { if (it.status == MilestoneStatus.ACTIVE) 0 else 1 }
                .thenByDescending { it.updatedAt }
        )
    }

    fun getMilestone(id: String): BurnMilestone? = milestones.firstOrNull { it.id == id }

    fun saveMilestones(items: List<BurnMilestone>) {
        storage.putString(KEY_MILESTONES, gson.toJson(items))
    }

    val allLogs: List<BurnLogEntry> get() {
        val raw = storage.getString(KEY_BURN_LOGS, "[]")
        return try {
            gson.fromJson<List<BurnLogEntry>>(raw, logListType) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Newest date first; entries sharing a date fall back to createdAt, newest first.
     */
    fun getLogsForMilestone(milestoneId: String): List<BurnLogEntry> {
        return allLogs
            .filter { it.milestoneId == milestoneId }
            .sortedWith(
                compareByDescending<BurnLogEntry> { it.date }
                    .thenByDescending { it.createdAt }
            )
    }

    fun getLog(logId: String): BurnLogEntry? = allLogs.firstOrNull { it.id == logId }

    fun saveLogs(items: List<BurnLogEntry>) {
        storage.putString(KEY_BURN_LOGS, gson.toJson(items))
    }

    /**
     * Writes empty arrays rather than deleting the keys, so later reads decode to empty lists.
     */
    fun clearAll() {
        storage.putString(KEY_MILESTONES, "[]")
        storage.putString(KEY_BURN_LOGS, "[]")
    }

    companion object {
        private const val KEY_MILESTONES = "milestones_v1"
        private const val KEY_BURN_LOGS = "burn_logs_v1"

        /**
         * Shared instance, created on first use, backed by the default MMKV storage.
         */
        val default: MilestoneLocalStore by lazy { MilestoneLocalStore() }
    }
}
