/*
 * Keeps the walk log as one JSON array string in MMKVStore under one key, and the daily goal in
 * minutes under another. Every read reparses the whole list through parse, and every write
 * rewrites the whole array. The statistics compare ISO date strings against LocalDate.now().
 */
package com.norbero.sportlog.data.walk

import com.norbero.sportlog.util.MMKVStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.time.LocalDate
import java.util.UUID

object WalkStore {
    private const val KEY = "bu_walks_v1"
    private const val KEY_GOAL = "bu_goal_min"
    private val gson = Gson()
    private val listType = object : TypeToken<List<WalkEntry>>() {}.type

    fun parse(json: String): List<WalkEntry> {
        if (json.isBlank()) return emptyList()
        // Malformed JSON, or a null result from Gson, gives an empty list instead of an exception.
        return try { gson.fromJson<List<WalkEntry>>(json, listType).orEmpty() } catch (e: Exception) { emptyList() }
    }

    fun all(): List<WalkEntry> = parse(MMKVStore.getString(KEY, "[]"))
    /**
     * The new entry is put first, so the stored list runs newest-first.
     */
    fun add(e: WalkEntry) = MMKVStore.putString(KEY, gson.toJson(listOf(e) + all()))
    fun remove(id: String) = MMKVStore.putString(KEY, gson.toJson(all().filterNot { it.id == id }))
    fun clear() = MMKVStore.putString(KEY, "[]")
    /** 删除关联阶梯(kind stairs & trainId != null)，其余记录保留 */
    fun removeLinkedStairs() = MMKVStore.putString(KEY, gson.toJson(all().filterNot { it.kind == WalkKinds.STAIRS && it.trainId != null }))
    fun newId(): String = UUID.randomUUID().toString()
    fun today(): String = LocalDate.now().toString()

    /**
     * Defaults to 20 minutes, and the value is clamped to 5..180 on read as well as on write.
     */
    fun goal(): Int = MMKVStore.getInt(KEY_GOAL, 20).coerceIn(5, 180)
    fun setGoal(v: Int) = MMKVStore.putInt(KEY_GOAL, v.coerceIn(5, 180))

    /**
     * Gives the Monday of this week; on a Wednesday (value 3) it subtracts 2 days.
     */
    fun weekStart(): LocalDate = LocalDate.now().minusDays((LocalDate.now().dayOfWeek.value - 1).toLong())

    fun todayMinutes(): Int = all().filter { it.date == today() }.sumOf { it.minutes }

    fun weekActiveDays(): Int {
        val ws = weekStart().toString()
        // ISO date strings sort in date order, so >= ws keeps Monday onward, and the set counts
        // each day once.
        return all().filter { it.date >= ws }.map { it.date }.toSet().size
    }

    fun streak(): Int {
        val days = all().map { it.date }.toSet()
        var c = 0
        var d = LocalDate.now()
        // With nothing logged today, counting starts from yesterday, so an unfinished today does
        // not reset the streak.
        if (d.toString() !in days) d = d.minusDays(1)
        while (d.toString() in days) { c++; d = d.minusDays(1) }
        return c
    }
}
