/*
 * Robolectric test that launches WarmDetailActivity with the extras the warm-up tab sends and
 * drives its countdown by advancing the main looper's clock. It checks that the extras are
 * displayed, that pause freezes the count, and that the count ends at zero.
 */
package com.norbero.sportlog.ui.shell

import android.content.Intent
import android.os.Looper
import com.norbero.sportlog.click
import com.norbero.sportlog.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WarmDetailActivityTest {

    @Test
    fun countdownStartsPausesAndStopsAtZero() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WarmDetailActivity::class.java)
            .putExtra("name", "绕肩").putExtra("seconds", 3)
            .putExtra("stage", "关节激活").putExtra("cue", "双肩慢慢前后绕").putExtra("routineTitle", "散步前")
        Robolectric.buildActivity(WarmDetailActivity::class.java, intent).setup().use { controller ->
            val root = controller.get().window.decorView
            // idleFor moves the paused main looper's clock forward, running every delayed post
            // that falls due, so one call stands in for n real seconds of ticking.
            fun seconds(n: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n))
            fun shown() = texts(root)
            assertTrue(shown().containsAll(listOf("绕肩", "套路：散步前", "阶段：关节激活", "要领：双肩慢慢前后绕", "3", "开始")))

            click(root, "开始")
            seconds(1)
            assertTrue("2" in shown())
            click(root, "暂停")
            // Five seconds pass while paused and the count stays at 2, so pausing must cancel the
            // pending tick rather than just relabel the button.
            seconds(5)
            assertTrue(shown().containsAll(listOf("2", "开始")))
            click(root, "开始")
            // Five seconds from 2 would go past zero, so this checks that the count stops at 0 and
            // that the button reverts to 开始 once the count ends.
            seconds(5)
            assertTrue(shown().containsAll(listOf("0", "开始")))
        }
    }
}
