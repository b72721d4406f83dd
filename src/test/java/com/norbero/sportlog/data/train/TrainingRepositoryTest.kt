/*
 * Covers how TrainingRepository keeps records and the profile as strings in MMKVStore: ordering
 * and id assignment on read, deletion by id, fallbacks for unreadable stored data, and a pending
 * plan that can be read once.
 */
package com.norbero.sportlog.data.train

import com.norbero.sportlog.util.MMKVStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrainingRepositoryTest {

    private fun record(id: Long, day: Long, floors: Int = 5) =
        TrainingRecord(id, day, floors, 90L, "自由训练", "补记", "适中", "", true)

    @Test
    fun recordsComeNewestFirstWithMissingIdsFilledAndSaved() {
        // An id of 0 counts as unassigned.
        TrainingRepository.saveRecords(listOf(record(0, 100), record(4, 102), record(0, 101)))

        val read = TrainingRepository.records
        assertEquals(listOf(102L, 101L, 100L), read.map { it.dateEpochDay })
        // Reads sort by date, newest first. Unassigned ids then continue after the largest, 4, in
        // that newest-first order: 5, then 6.
        assertEquals(listOf(4L, 5L, 6L), read.map { it.id })
        // A second read gives the same ids, which shows the filled ids were written back.
        assertEquals(read, TrainingRepository.records)
        // The next added record continues at 7.
        assertEquals(7L, TrainingRepository.addRecord(record(0, 103)))
    }

    @Test
    fun deleteByIdRemovesOnlyAnAssignedExistingId() {
        val first = TrainingRepository.addRecord(record(0, 100))
        val second = TrainingRepository.addRecord(record(0, 101))

        // 0 is never an assigned id, so deleting it finds nothing.
        assertFalse(TrainingRepository.deleteById(0))
        assertFalse(TrainingRepository.deleteById(99))
        assertTrue(TrainingRepository.deleteById(first))
        assertEquals(listOf(second), TrainingRepository.records.map { it.id })
    }

    @Test
    fun unreadableRecordsAndProfileGiveEmptyAndDefaults() {
        // The records hold broken JSON, and the profile holds an array where an object is
        // expected.
        MMKVStore.putString("train_records", "{oops")
        MMKVStore.putString("train_profile", "[1,2]")
        assertEquals(emptyList<TrainingRecord>(), TrainingRepository.records)
        assertEquals(UserProfile(), TrainingRepository.getProfile())
        // With unreadable records, the first id handed out is 0.
        assertEquals(0L, TrainingRepository.addRecord(record(0, 100)))
        // Adding a record leaves the unreadable stored string as it was.
        assertEquals("{oops", MMKVStore.getString("train_records"))

        val profile = UserProfile(72.5, 18, 2.8, 300)
        TrainingRepository.saveProfile(profile)
        assertEquals(profile, TrainingRepository.getProfile())
    }

    @Test
    fun pendingPlanIsConsumedOnce() {
        assertNull(TrainingRepository.consumePendingPlan())
        TrainingRepository.savePendingPlan(30)
        assertEquals(30, TrainingRepository.consumePendingPlan())
        // The first consume clears the plan, so a second one gives null.
        assertNull(TrainingRepository.consumePendingPlan())
    }
}
