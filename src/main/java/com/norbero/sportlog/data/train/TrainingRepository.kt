/*
 * Keeps training records, user settings and a one-shot pending floor plan in MMKV under separate
 * keys, with records and settings stored as Gson JSON. Reading records sorts them newest date
 * first and may write them back, so a read can change storage. Adding and deleting both load the
 * full list, change it and save it whole, and unreadable record JSON reads as an empty list.
 */
package com.norbero.sportlog.data.train

import com.norbero.sportlog.util.MMKVStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/** 本地存储：训练流水 / 用户设置 / 待执行计划（MMKV）。 */
object TrainingRepository {
    private const val KEY_RECORDS = "train_records"
    private const val KEY_PROFILE = "train_profile"
    private const val KEY_PENDING_PLAN = "train_pending_plan"

    private val gson: Gson = TrainingJsonAdapters.createGson()
    private val recordListType: Type = object : TypeToken<List<TrainingRecord>>() {}.type

    // ——— 流水 ———
    /** 按日期倒序返回全部流水。 */
    val records: List<TrainingRecord> get() {
        val raw = MMKVStore.getString(KEY_RECORDS)
        // Blank or missing data counts as no records, not as a parse error.
        if (raw.isBlank()) return emptyList()
        return try {
            val list = (gson.fromJson<List<TrainingRecord>>(raw, recordListType) ?: emptyList())
                .sortedByDescending { it.dateEpochDay }
            // Storage is rewritten only when some record still has id 0; a list with every id set
            // is returned without writing.
            if (list.isEmpty() || list.all { it.id != 0L }) return list
            // 存在 id 为 0 的流水时补齐 id 并落库（保留排序，不改日期）
            val withIds = assignIds(list)
            saveRecords(withIds)
            withIds
        } catch (e: Exception) { emptyList() }
    }

    /** 为 id==0 的流水按列表顺序递增补 id；已有 id 的保持不变。id 0 语义严格为"未分配"。 */
    internal fun assignIds(records: List<TrainingRecord>): List<TrainingRecord> {
        // Numbering starts one past the largest id, floored at 0; for example ids [5, 0, 2] become
        // [5, 6, 2], and an all-zero list starts at 1.
        var nextId = records.maxOfOrNull { it.id }?.coerceAtLeast(0L)?.plus(1L) ?: 1L
        return records.map { if (it.id == 0L) it.copy(id = nextId++) else it }
    }

    fun saveRecords(records: List<TrainingRecord>) {
        MMKVStore.putString(KEY_RECORDS, gson.toJson(records))
    }

    /** 新增一条流水，返回分配的 id；已存的流水读不出时不覆盖，返回 0（未分配）。 */
    fun addRecord(record: TrainingRecord): Long {
        val records = this.records
        val raw = MMKVStore.getString(KEY_RECORDS)
        // An empty result whose stored JSON fails to parse means the data is unreadable, and
        // saving here would overwrite it, so 0 is returned.
        if (records.isEmpty() && runCatching { gson.fromJson<List<TrainingRecord>>(raw, recordListType) }.isFailure) return 0L
        // The new id is one past the current maximum; ids 3 and 7 give 8.
        val newId = (records.maxOfOrNull { it.id }?.coerceAtLeast(0L) ?: 0L) + 1L
        val withId = record.copy(id = newId)
        // Appended at the end; date order is restored by the next read of records.
        saveRecords(records + withId)
        return newId
    }

    /** 按 id 删除一条流水。 */
    fun deleteRecord(record: TrainingRecord): Boolean = deleteById(record.id)

    /** 按 id 删一条流水，见 [removeById]。 */
    fun deleteById(id: Long): Boolean {
        if (id == 0L) return false // id 0 表示未分配，视作无效
        // An id that is not found returns false and writes nothing.
        val list = removeById(records, id) ?: return false
        saveRecords(list)
        return true
    }

    /** 纯函数：按 id 删除首个匹配项；找不到返回 null。 */
    internal fun removeById(records: List<TrainingRecord>, id: Long): List<TrainingRecord>? {
        val index = records.indexOfFirst { it.id == id }
        if (index < 0) return null
        // Only the first match is removed, so any other records with the same id stay.
        return records.toMutableList().apply { removeAt(index) }
    }

    /** 清空全部流水。用户设置不动。 */
    fun clearRecords() {
        MMKVStore.remove(KEY_RECORDS)
    }

    // ——— 用户设置 ———
    fun getProfile(): UserProfile {
        val raw = MMKVStore.getString(KEY_PROFILE)
        if (raw.isBlank()) return UserProfile()
        return try {
            // A null result or any parse failure falls back to default settings.
            gson.fromJson(raw, UserProfile::class.java) ?: UserProfile()
        } catch (e: Exception) { UserProfile() }
    }

    fun saveProfile(profile: UserProfile) {
        MMKVStore.putString(KEY_PROFILE, gson.toJson(profile))
    }

    // ——— 待执行计划 ———
    /** 保存待执行的层数计划。 */
    fun savePendingPlan(floors: Int) {
        MMKVStore.putInt(KEY_PENDING_PLAN, floors)
    }

    /** 读取并清除待执行计划；没有时返回 null。 */
    fun consumePendingPlan(): Int? {
        // Zero or negative values, including the default when nothing is stored, count as no plan
        // and stay in storage.
        val value = MMKVStore.getInt(KEY_PENDING_PLAN, 0)
        if (value <= 0) return null
        // Removing the plan before returning it means it can be read only once.
        MMKVStore.remove(KEY_PENDING_PLAN)
        return value
    }
}
