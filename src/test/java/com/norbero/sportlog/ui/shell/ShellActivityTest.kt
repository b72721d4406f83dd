/*
 * Robolectric test that opens ShellActivity and drives its three-tab bar by clicking tab labels,
 * checking each tab's content as it appears. It also checks that a tab hidden and shown again
 * repaints from WalkStore rather than keeping its first drawing.
 */
package com.norbero.sportlog.ui.shell

import com.norbero.sportlog.click
import com.norbero.sportlog.data.walk.WalkEntry
import com.norbero.sportlog.data.walk.WalkStore
import com.norbero.sportlog.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShellActivityTest {

    @Test
    fun startsOnWarmUpSwitchesTabsAndRepaintsATabShownAgain() {
        Robolectric.buildActivity(ShellActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val decor = activity.window.decorView
            // All three tab fragments exist from the start under tags tab0 to tab2, and only tab0
            // is visible, so switching tabs hides and shows fragments instead of replacing them.
            assertEquals(listOf(false, true, true), (0..2).map { activity.supportFragmentManager.findFragmentByTag("tab$it")!!.isHidden })
            assertTrue("热身三阶段 · 散步前" in texts(decor))

            click(decor, "本周")
            assertTrue("本周活动复盘" in texts(decor))
            assertFalse("热身三阶段 · 散步前" in texts(decor))
            click(decor, "我的")
            assertTrue("每天目标分钟" in texts(decor))

            // The entry is saved while the warm-up tab is hidden, so the 5-minute total can only
            // appear if showing the tab again rereads the store.
            WalkStore.add(WalkEntry(WalkStore.newId(), WalkStore.today(), 5, "warmup", exerciseName = "散步前"))
            click(decor, "热身")
            assertTrue("今日已热身 5 分钟" in texts(decor))
        }
    }
}
