/*
 * Drives the mine tab of a fresh ShellActivity through Robolectric. Tests tap rows by their text,
 * fill and confirm the dialogs those rows open, and check both what the tab shows next and what
 * reached UserPrefs, WalkStore, TrainingRepository, AppPrefs and MilestoneLocalStore. Screens a
 * row starts are checked through the Intent the shadow activity records, and some are then built
 * from that Intent so they can be inspected.
 */
package com.norbero.sportlog.ui.shell

import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatDelegate
import com.norbero.sportlog.R
import com.norbero.sportlog.all
import com.norbero.sportlog.click
import com.norbero.sportlog.data.milestone.MilestoneLocalStore
import com.norbero.sportlog.data.milestone.MockMilestoneApi
import com.norbero.sportlog.data.milestone.MilestoneMetricType
import com.norbero.sportlog.data.train.ClimbBridge
import com.norbero.sportlog.data.train.TrainingRepository
import com.norbero.sportlog.data.train.UserProfile
import com.norbero.sportlog.data.walk.WalkEntry
import com.norbero.sportlog.data.walk.WalkStore
import com.norbero.sportlog.latestDialog
import com.norbero.sportlog.pickItem
import com.norbero.sportlog.submitDialog
import com.norbero.sportlog.texts
import com.norbero.sportlog.ui.about.AboutActivity
import com.norbero.sportlog.ui.assessment.AssessmentActivity
import com.norbero.sportlog.ui.login.LoginActivity
import com.norbero.sportlog.ui.review.ReviewActivity
import com.norbero.sportlog.ui.webview.WebViewActivity
import com.norbero.sportlog.util.AppPrefs
import com.norbero.sportlog.util.UserPrefs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {

    /** Runs [block] on the mine tab of a started shell. */
    private fun mine(block: (ShellActivity, View) -> Unit) =
        Robolectric.buildActivity(ShellActivity::class.java).setup().use { controller ->
            val root = controller.get().window.decorView
            // The tab is opened by tapping its label, so each call starts from a shell that shows
            // this tab.
            click(root, "我的")
            block(controller.get(), root)
        }

    /**
     * Reads the text right after a label, where a settings row shows its current value; the label
     * must be shown, or indexOf gives -1 and the read lands on the wrong text.
     */
    private fun valueOf(root: View, label: String): String = texts(root).let { it[it.indexOf(label) + 1] }

    private fun confirm() {
        // Presses the positive button of the latest dialog, then runs queued main-looper work so
        // the tab refreshes before the next check.
        latestDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        com.norbero.sportlog.idle()
    }

    @Test
    fun headerOpensLoginWhenLoggedOutAndLogoutClears() {
        mine { activity, root ->
            assertTrue(texts(root).containsAll(listOf("燃动健身里程志", "未登录，点此登录")))
            assertFalse("退出登录" in texts(root))
            click(root, "未登录，点此登录")
            // Tapping the header only starts LoginActivity; the test builds that screen itself
            // from the recorded Intent.
            val login = shadowOf(activity).nextStartedActivity
            assertEquals(LoginActivity::class.java.name, login.component!!.className)

            Robolectric.buildActivity(LoginActivity::class.java, login).setup().use { screen ->
                val form = screen.get().window.decorView
                // The form's first two EditTexts are the phone field, then the nickname field.
                val (phone, nick) = all<android.widget.EditText>(form)
                // Ten digits starting with 2 fail the phone check, so the screen stays open.
                phone.setText("2381234567")
                click(form, "登录")
                assertEquals("请输入 1 开头的 11 位手机号", ShadowToast.getTextOfLatestToast())
                assertFalse(screen.get().isFinishing)
                phone.setText("13812345678")
                // The spaces around the nickname must not reach the header.
                nick.setText(" 小林 ")
                click(form, "登录")
                assertTrue(screen.get().isFinishing)
            }
        }
        // A new shell reads the saved login and shows the nickname and the masked phone.
        mine { _, root ->
            assertTrue(texts(root).containsAll(listOf("小林", "138****5678")))
            click(root, "退出登录")
            confirm()
            // Logging out takes the confirm step, then the header falls back to the logged-out
            // prompt.
            assertFalse(UserPrefs.isLoggedIn())
            assertTrue(texts(root).containsAll(listOf("燃动健身里程志", "未登录，点此登录")))
        }
    }

    @Test
    fun dailyGoalMinutesTakeFiveThroughOneEighty() = mine { _, root ->
        click(root, "每天目标分钟")
        submitDialog("45")
        assertEquals("45", valueOf(root, "每天目标分钟"))
        click(root, "每天目标分钟")
        // 181 is past the 180 limit, so a toast appears and the saved goal stays at 45.
        submitDialog("181")
        assertEquals("请填 5 到 180", ShadowToast.getTextOfLatestToast())
        assertEquals(45, WalkStore.goal())
    }

    @Test
    fun weeklyGoalFloorsTakeOneThroughNineThousandNineHundredNinetyNine() = mine { _, root ->
        click(root, "每周目标楼层")
        submitDialog("150")
        assertEquals("150", valueOf(root, "每周目标楼层"))
        click(root, "每周目标楼层")
        // 0 is below the lower limit of 1, so 150 stays saved.
        submitDialog("0")
        assertEquals("请填 1 到 9999", ShadowToast.getTextOfLatestToast())
        assertEquals(150, TrainingRepository.getProfile().weeklyGoalFloors)
    }

    @Test
    fun appearanceIsKeptAndApplied() {
        mine { _, root ->
            click(root, "外观")
            // Item 2 stores 2, which equals AppCompatDelegate.MODE_NIGHT_YES, and it is applied
            // right away.
            pickItem(2)
            assertEquals(2, AppPrefs.nightMode)
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        }
        // A fresh shell shows the kept choice.
        mine { _, root -> assertEquals("深色", valueOf(root, "外观")) }
    }

    @Test
    fun profileDialogSavesValidValuesAndStaysOpenOnABadOne() = mine { activity, root ->
        click(root, "身体与楼梯")
        // 9 metres per floor is rejected with a toast, and the dialog stays open so the values can
        // be corrected.
        submitDialog("70", "16", "9", "200")
        assertEquals(activity.getString(R.string.settings_profile_invalid), ShadowToast.getTextOfLatestToast())
        assertTrue(latestDialog().isShowing)
        // The same values with 3.2 are accepted, and the dialog closes.
        submitDialog("70", "16", "3.2", "200")
        assertFalse(latestDialog().isShowing)
        assertEquals(UserProfile(70.0, 16, 3.2, 200), TrainingRepository.getProfile())
        assertEquals("3.2 米/层", valueOf(root, "身体与楼梯"))
    }

    @Test
    fun climbUnitIsKeptAndShown() = mine { _, root ->
        click(root, "爬升单位")
        // Picking item 1 stores feet.
        pickItem(1)
        assertTrue(AppPrefs.usesFeet)
        assertEquals("英尺", valueOf(root, "爬升单位"))
    }

    @Test
    fun clearActionsClearOnlyWhatTheySay() {
        // The setup holds one of each: a plain walk entry, a climb record with its linked stairs
        // entry, and a milestone written by a MockMilestoneApi into the default store the tab
        // clears.
        WalkStore.add(WalkEntry(WalkStore.newId(), WalkStore.today(), 20, "walk"))
        ClimbBridge.saveManual(10, 3, null)
        runBlocking { MockMilestoneApi(delayRangeMs = 0L..0L).createMilestone("十月", MilestoneMetricType.MINUTES, 300.0, "2026-10-01", "2026-10-31", 3) }
        mine { _, root ->
            click(root, "清空爬楼记录")
            confirm()
            assertTrue(TrainingRepository.records.isEmpty())
            // Only the unlinked walk entry is left, and the milestone is untouched.
            assertEquals(listOf("walk"), WalkStore.all().map { it.kind })
            assertEquals(1, MilestoneLocalStore.default.milestones.size)

            click(root, "清空燃脂里程碑")
            confirm()
            assertTrue(MilestoneLocalStore.default.milestones.isEmpty())
            // Clearing milestones leaves the walk entry in place.
            assertEquals(1, WalkStore.all().size)

            click(root, "清空出行和热身")
            confirm()
            assertTrue(WalkStore.all().isEmpty())
        }
    }

    @Test
    fun rowsOpenTheirScreens() = mine { activity, root ->
        fun opened(label: String): Intent {
            click(root, label)
            return shadowOf(activity).nextStartedActivity
        }
        assertEquals(AssessmentActivity::class.java.name, opened("体能评估").component!!.className)
        assertEquals(ReviewActivity::class.java.name, opened("数据复盘").component!!.className)
        assertEquals(WeekReportActivity::class.java.name, opened("本周完整周报").component!!.className)
        // The user-agreement row hands WebViewActivity its page in the url extra.
        assertEquals("https://api.vendor.example/agreement/YOUR_APP_ID/user", opened("用户协议").getStringExtra("url"))

        // The contact row builds an ACTION_SENDTO Intent with a mailto address and the subject
        // string.
        val mail = opened("给客服写信")
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:support@vendor.example", mail.dataString)
        assertEquals(activity.getString(R.string.settings_contact_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT))

        // Built from the recorded Intent, the page shows its title in the header and loads the URL
        // from the extra into its single WebView.
        Robolectric.buildActivity(WebViewActivity::class.java, opened("隐私政策")).setup().use { web ->
            assertTrue("隐私政策" in texts(web.get().window.decorView))
            val page = all<WebView>(web.get().window.decorView).single()
            assertEquals("https://api.vendor.example/agreement/YOUR_APP_ID/privacy", shadowOf(page).lastLoadedUrl)
        }
        // The about screen shows the app name, the version and a contact line, and its close
        // control finishes the screen.
        Robolectric.buildActivity(AboutActivity::class.java, opened("关于我们")).setup().use { about ->
            val page = texts(about.get().window.decorView)
            assertTrue(page.containsAll(listOf("关于我们", "燃动健身里程志", "版本 1.0.0", "联系邮箱：contact@sportlog.example")))
            click(about.get().window.decorView, "关闭")
            assertTrue(about.get().isFinishing)
        }
        // With checkActivities(true), Robolectric's startActivity throws ActivityNotFoundException
        // for an Intent that no activity resolves, so the mail row now ends in a toast instead.
        shadowOf(activity.application).checkActivities(true)
        click(root, "给客服写信")
        assertEquals("没有可用的邮件应用", ShadowToast.getTextOfLatestToast())
    }
}
