/*
 * Abstracts string key-value persistence so MilestoneLocalStore can use other backends.
 */
package com.norbero.sportlog.data.milestone

interface MilestoneStorage {
    fun getString(key: String, default: String = ""): String
    fun putString(key: String, value: String)
}
