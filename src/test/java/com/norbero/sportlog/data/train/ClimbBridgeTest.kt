/*
 * Checks that ClimbBridge keeps TrainingRepository records and their linked stairs entries in
 * WalkStore in step. Saving writes both, with the record id as trainId; deleting or clearing
 * removes the linked pairs; and the today and week totals are read back from what was saved.
 */
package com.norbero.sportlog.data.train

import com.norbero.sportlog.data.walk.WalkEntry
import com.norbero.sportlog.data.walk.WalkStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClimbBridgeTest {

    @Test
    fun saveFromCheckInStoresRecordAndLinkedStairsEntry() {
        // This record is dated the day before this week's start, so it must stay out of every week
        // total below.
        val lastWeek = DateUtils.weekStartEpochDay(DateUtils.todayEpochDay()) - 1
        TrainingRepository.addRecord(TrainingRecord(0, lastWeek, 30, 300L, "自由训练", "补记", "适中", "", true))
        // The call passes 12 floors, 150 seconds and 180 steps, with a padded note that should
        // come back trimmed.
        val id = ClimbBridge.saveFromCheckIn(12, 150L, 180, "自由训练", "小区", "适中", " 晚饭后 ", true)

        // records lists the newest first, so the record saved today is at the head.
        val record = TrainingRepository.records.first()
        assertEquals(id, record.id)
        assertEquals(12, record.floors)
        assertEquals("晚饭后", record.note)
        val walk = WalkStore.all().single()
        assertEquals("stairs", walk.kind)
        assertEquals(id, walk.trainId)
        assertEquals(2, walk.minutes) // 150 s → 2 whole minutes
        assertEquals(12, walk.floors)
        assertEquals(180, walk.steps)

        assertEquals(12, ClimbBridge.todayFloors())
        assertEquals(2, ClimbBridge.todayClimbMinutes())
        assertEquals(12, ClimbBridge.weekFloors())
        assertEquals(12, ClimbBridge.weekFloorsByDay().sum())
        // weekFloorsByDay is indexed by DateUtils.dayOfWeek, so today's slot holds all 12 floors.
        assertEquals(12, ClimbBridge.weekFloorsByDay()[DateUtils.dayOfWeek(DateUtils.todayEpochDay())])
        assertEquals(listOf(record), ClimbBridge.weekRecords())
    }

    @Test
    fun saveManualFallsBackToTheFloorEstimate() {
        // With no minutes given, the duration is estimated from the floor count, and the blank
        // note is stored as null.
        ClimbBridge.saveManual(10, null, "  ")
        ClimbBridge.saveManual(4, 7, "补一次")

        // Sorting by id puts the first save first.
        val (estimated, given) = TrainingRepository.records.sortedBy { it.id }
        assertEquals(180L, estimated.durationSeconds) // 10 floors × 18 s
        assertEquals(420L, given.durationSeconds)
        // Manual saves record the site 补记.
        assertEquals("补记", given.site)
        val walks = WalkStore.all()
        // The estimated 180 s becomes 3 minutes in the walk entry; the given 7 minutes are kept.
        assertEquals(listOf(7, 3), walks.map { it.minutes })
        assertEquals(listOf("补一次", null), walks.map { it.note })
        // 4 + 10 floors.
        assertEquals(14, ClimbBridge.weekFloors())
    }

    @Test
    fun deleteLinkedRemovesEntryAndItsRecord() {
        val keep = ClimbBridge.saveManual(3, 2, null)
        ClimbBridge.saveManual(5, 2, null)
        // Deleting from the walk-entry side also removes the record it links to.
        ClimbBridge.deleteLinked(WalkStore.all().first { it.floors == 5 })

        assertEquals(listOf(keep), TrainingRepository.records.map { it.id })
        assertEquals(listOf(3), WalkStore.all().map { it.floors })
    }

    @Test
    fun clearClimbKeepsUnlinkedWalks() {
        ClimbBridge.saveManual(8, 4, null)
        // These two entries have no trainId, so clearClimb leaves them, even the one whose kind is
        // stairs.
        WalkStore.add(WalkEntry(WalkStore.newId(), WalkStore.today(), 20, "walk"))
        WalkStore.add(WalkEntry(WalkStore.newId(), WalkStore.today(), 6, "stairs"))

        ClimbBridge.clearClimb()

        assertEquals(emptyList<TrainingRecord>(), TrainingRepository.records)
        // all() lists the latest addition first, so the stairs entry added last comes first.
        assertEquals(listOf("stairs", "walk"), WalkStore.all().map { it.kind })
        assertNull(WalkStore.all().first().trainId)
        assertEquals(0, ClimbBridge.weekFloors())
    }
}
