/*
 * Keeps milestone key-value strings in a HashMap only for the life of this object; a missing key
 * returns the caller's default.
 */
package com.norbero.sportlog.data.milestone

class InMemoryMilestoneStorage : MilestoneStorage {
    private val map = HashMap<String, String>()
    override fun getString(key: String, default: String): String = map[key] ?: default
    override fun putString(key: String, value: String) { map[key] = value }
}
