/*
 * Tests the warm-up tab inside ShellActivity, covering routine chips, the stage filter, checklist
 * ticks, the timed session, extra exercises loaded over HTTP and detail-screen launches. Each call
 * to shell builds a fresh activity and closes it afterwards. Ticks and WalkStore entries stay in
 * place between two shell calls in the same test, which is how persistence is checked. A stub
 * fitness server started once for the class supplies the extras. Launched screens are read back as
 * recorded intents instead of real activities.
 */
package com.norbero.sportlog.ui.shell

import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.norbero.sportlog.all
import com.norbero.sportlog.click
import com.norbero.sportlog.data.walk.WalkStore
import com.norbero.sportlog.find
import com.norbero.sportlog.idleUntil
import com.norbero.sportlog.net.http.NetworkManager
import com.norbero.sportlog.startFitnessStub
import com.norbero.sportlog.texts
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WarmFragmentTest {
    companion object {
        /** Started before the App of each test sets up NetworkManager; the extras test stops it. */
        private lateinit var server: HttpServer

        @JvmStatic @BeforeClass
        fun startServer() { server = startFitnessStub() }
    }

    /**
     * setup() takes the activity to resumed with its tabs built. use closes the controller after
     * block returns or throws.
     */
    private fun shell(block: (ShellActivity, View) -> Unit) =
        Robolectric.buildActivity(ShellActivity::class.java).setup().use { block(it.get(), it.get().window.decorView) }

    /**
     * Finds the row from the item's name text because the checkbox carries no label of its own.
     * The prefix match is needed because the name text also holds the duration.
     */
    private fun tick(root: View, itemName: String) {
        // Row: [CheckBox, text block [name line [name], stage · cue], pill].
        val row = find(root, itemName, prefix = true).parent.parent.parent as android.view.ViewGroup
        row.getChildAt(0).performClick()
    }

    private fun seconds(n: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n))

    /**
     * Returns the next intent recorded by startActivity. Robolectric records the intent without
     * starting the target.
     */
    private fun nextStarted(activity: ShellActivity): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun routineChipSwitchesRoutineAndResetsFilterAndSession() = shell { _, root ->
        click(root, "2. 动态拉伸")
        click(root, "开始")
        click(root, "快走前 · 4分")
        val page = texts(root)
        assertTrue("热身三阶段 · 快走前" in page)
        assertTrue("已完成 0/4 项" in page)
        assertTrue("快走前 · 4 分钟 · 4 项" in page)
        // Only item rows end in 秒, so this lists every shown item in order. Seeing all four proves
        // the stage filter was cleared.
        assertEquals(listOf("高抬腿 · 40秒", "侧弓步 · 60秒", "转腰 · 50秒", "轻松跑 · 90秒"), page.filter { it.endsWith("秒") })
        assertFalse(page.any { it.startsWith("当前第") })
        // The countdown now shows the new routine's first item, 40 seconds.
        assertEquals("40", page[page.indexOf("本项剩余（秒）") + 1])
    }

    @Test
    fun checklistTicksAreKeptPerDayAndRoutineAndStagesFilter() {
        // The first activity only ticks an item. The second activity is new, so anything it still
        // shows must have been stored.
        shell { _, root ->
            tick(root, "绕肩")
            val page = texts(root)
            assertTrue("已完成 1/4 项" in page)
            assertTrue("✓ 关节激活" in page)
            val name = find(root, "绕肩 · 30秒") as TextView
            // A ticked item's name is drawn struck through.
            assertTrue(name.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        }
        shell { _, root ->
            assertTrue(all<CheckBox>(root).first().isChecked)
            click(root, "2. 动态拉伸")
            // Stage 2 of this routine holds two of its four items.
            assertEquals(listOf("弓步 · 50秒", "踝绕 · 40秒"), texts(root).filter { it.endsWith("秒") })
            click(root, "显示全部")
            assertEquals(4, texts(root).count { it.endsWith("秒") })
            // Another routine has its own ticks, so the one tick made earlier does not count here.
            click(root, "台阶前 · 2分")
            assertTrue("已完成 0/4 项" in texts(root))
        }
    }

    @Test
    fun loggingTheChecklistAddsAFiveMinuteWarmUp() = shell { _, root ->
        tick(root, "踏步")
        click(root, "记入已完成热身 (+5 分钟)")
        // single() fails unless logging added exactly one entry.
        val entry = WalkStore.all().single()
        assertEquals(listOf("warmup", "5", "散步前清单热身"), listOf(entry.kind, entry.minutes.toString(), entry.exerciseName))
        val page = texts(root)
        assertTrue("今日已热身 5 分钟" in page)
        assertEquals("散步前清单热身", page[page.indexOf("最近热身") + 1])
    }

    /**
     * Session entries are named after the routine alone, unlike the checklist's name ending in
     * 清单热身.
     */
    @Test
    fun timedSessionCountsDownAdvancesAndFinishes() = shell { _, root ->
        fun page() = texts(root)
        fun countdown() = page()[page().indexOf("本项剩余（秒）") + 1]
        click(root, "开始")
        assertTrue("当前第 1/4 项：绕肩（双肩慢慢前后绕）" in page())
        seconds(1)
        // One second after start, the first item's 30 drops to 29.
        assertEquals("29", countdown())
        seconds(29)
        // When the remaining 29 seconds run out, the session moves on by itself and loads the next
        // item's full 50 seconds.
        assertTrue("当前第 2/4 项：弓步（左右腿交替，后脚跟尽量落下）" in page())
        assertEquals("50", countdown())
        click(root, "下一项")
        assertTrue(page().any { it.startsWith("当前第 3/4 项") })
        click(root, "跳过")
        assertTrue(page().any { it.startsWith("当前第 4/4 项") })
        // On the last item there is nothing to skip to, so the skip button is removed.
        assertFalse("跳过" in page())
        click(root, "完成")
        assertEquals(listOf(5 to "散步前"), WalkStore.all().map { it.minutes to it.exerciseName })
        assertFalse(page().any { it.startsWith("当前第") })
        assertTrue("开始" in page())
    }

    @Test
    fun extraExercisesComeFromTheApiTwoARowAndOpenTheirDetail() {
        try {
            shell { activity, root ->
                val names = listOf("手臂绕环", "前后摆腿", "髋关节绕环", "提踵", "行进弓步", "站姿转体")
                // A cover counts only once its ImageView holds a BitmapDrawable, meaning the image
                // download finished, not just the row.
                fun covers() = all<ImageView>(root).filter { it.contentDescription in names && it.drawable is BitmapDrawable }
                idleUntil { covers().size == 6 }
                val page = texts(root)
                // The first page of six, then the tab bar.
                assertEquals(names + "热身", page.subList(page.indexOf("更多热身动作") + 1, page.size - 2))
                // The parent of the name's parent is a row holding two exercises.
                assertEquals(2, (find(root, "提踵").parent.parent as android.view.ViewGroup).childCount)
                assertEquals(6, covers().size)

                click(root, "髋关节绕环")
                val intent = nextStarted(activity)
                assertEquals(WarmDetailActivity::class.java.name, intent.component!!.className)
                // The detail intent carries the API record's own fields, not the local
                // checklist's.
                assertEquals(listOf("ex03", "髋关节绕环", "髋部", "徒手", "热身"), listOf("id", "name", "muscle", "equipment", "type").map { intent.getStringExtra(it) })
                assertTrue(intent.getStringExtra("cover")!!.endsWith("/covers/ex03.png"))
                assertEquals(45, intent.getIntExtra("seconds", 0))
            }
        } finally {
            // Runs in finally so the server is stopped even when an assertion above fails.
            server.stop(0)
        }
        // With the server gone the request fails: no extras section, the rest of the tab stays.
        shell { _, root ->
            idleUntil { NetworkManager.client.dispatcher.runningCallsCount() == 0 }
            assertFalse("更多热身动作" in texts(root))
            assertTrue("最近热身" in texts(root))
        }
    }

    @Test
    fun countdownPillOpensTheItemsDetail() = shell { activity, root ->
        click(root, "倒计时 ›")
        val intent = nextStarted(activity)
        assertEquals(WarmDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(listOf("绕肩", "关节激活", "双肩慢慢前后绕", "散步前"), listOf("name", "stage", "cue", "routineTitle").map { intent.getStringExtra(it) })
        assertEquals(30, intent.getIntExtra("seconds", 0))
    }
}
