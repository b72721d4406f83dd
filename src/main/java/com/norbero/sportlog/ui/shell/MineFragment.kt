/*
 * Builds the account and settings screen in code inside a ScrollView, and redraws it from scratch
 * each time the fragment resumes or becomes visible again. paint() reads current values from
 * UserPrefs, WalkStore, ClimbBridge, TrainingRepository and AppPrefs. It then lays out a header,
 * titled groups of clickable rows through paintGroup and paintRow, an optional logout card and a
 * version footer. Each row opens a dialog or another activity, and dialogs that change stored data
 * call paint() again so the shown values match the stores. The profile dialog saves only after
 * parseProfile accepts all four fields.
 */
package com.norbero.sportlog.ui.shell

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.norbero.sportlog.R
import com.norbero.sportlog.data.milestone.MilestoneLocalStore
import com.norbero.sportlog.data.train.ClimbBridge
import com.norbero.sportlog.data.train.TrainingRepository
import com.norbero.sportlog.data.train.UserProfile
import com.norbero.sportlog.data.walk.WalkStore
import com.norbero.sportlog.databinding.DialogProfileBinding
import com.norbero.sportlog.ui.about.AboutActivity
import com.norbero.sportlog.ui.assessment.AssessmentActivity
import com.norbero.sportlog.ui.login.LoginActivity
import com.norbero.sportlog.ui.review.ReviewActivity
import com.norbero.sportlog.ui.webview.WebViewActivity
import com.norbero.sportlog.util.AppPrefs
import com.norbero.sportlog.util.ShellUi
import com.norbero.sportlog.util.UserPrefs
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Keeps no fields of its own; every displayed value is re-read from the stores on each paint(), so
 * nothing carries over between redraws.
 */
class MineFragment : Fragment() {

    /**
     * Returns an empty ScrollView that paint() fills later; paint() casts view back to ScrollView,
     * so a different root type here would make it return early and show nothing.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ScrollView(requireContext())

    override fun onResume() {
        super.onResume()
        // Redraws on resume so values changed in activities opened from this screen, such as
        // login, show up on return.
        paint()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Fragment show/hide calls onHiddenChanged rather than onResume, so the screen is redrawn
        // here when it becomes visible again.
        if (!hidden) paint()
    }

    private fun paint() {
        // Before onCreateView or after the view is destroyed, view is null and the safe cast makes
        // paint() a no-op.
        val sv = view as? ScrollView ?: return
        // The offset is read before removeAllViews, because emptying the ScrollView resets it.
        val keepScroll = sv.scrollY
        // A full rebuild: every listener below captures values read during this pass, such as
        // profile, so each save must call paint() to refresh both the labels and those captured
        // values.
        sv.removeAllViews()
        val ctx = requireContext()

        val col = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(16), dp(8), dp(16), dp(24))
        }

        col.addView(TextView(ctx).apply {
            text = "我的"
            primaryLook(this)
        })

        // A blank or whitespace-only nickname falls back to the app name.
        val nick = UserPrefs.nickname.trim().ifEmpty { ctx.getString(R.string.app_name) }
        val loggedIn = UserPrefs.isLoggedIn()
        col.addView(
            brandHeader(
                ctx,
                nick,
                if (loggedIn) UserPrefs.maskPhone(UserPrefs.userPhone)
                else ctx.getString(R.string.mine_not_logged_in),
                statsRow = listOf(
                    "今日分钟" to WalkStore.todayMinutes().toString(),
                    "本周天数" to WalkStore.weekActiveDays().toString(),
                    "本周楼层" to ClimbBridge.weekFloors().toString(),
                ),
                onHeaderClick = if (loggedIn) null else ({
                    // onHeaderClick is null when logged in, so the header opens the login screen
                    // only for a logged-out user.
                    startActivity(Intent(ctx, LoginActivity::class.java))
                }),
            ),
            lpTop(col, 12),
        )

        // ================= 出行 =================
        paintGroup(col, ctx, "出行偏好") {
            // The row shows the current daily goal, and the edit field is prefilled with the same
            // value.
            paintRow(it, ctx, "每天目标分钟", WalkStore.goal().toString()) {
                val et = EditText(ctx).apply {
                    ShellUi.applyShellInput(this)
                    inputType = android.text.InputType.TYPE_CLASS_NUMBER
                    setText(WalkStore.goal().toString())
                }
                MaterialAlertDialogBuilder(ctx)
                    .setTitle("每天目标分钟")
                    .setView(dialogInputHost(ctx, et))
                    .setNegativeButton(R.string.common_cancel, null)
                    .setPositiveButton("保存") { _, _ ->
                        val v = et.text.toString().toIntOrNull()
                        // Accepts 5..180 inclusive; "200" or an empty field (null from
                        // toIntOrNull) only shows the toast, and the dialog still closes because a
                        // plain positive button dismisses it.
                        if (v != null && v in 5..180) {
                            WalkStore.setGoal(v)
                            paint()
                        } else Toast.makeText(ctx, "请填 5 到 180", Toast.LENGTH_SHORT).show()
                    }
                    .show()
            }
            // Stored value 1 means light, 2 dark, and anything else, including -1, follow system.
            val nightLabel = when (AppPrefs.nightMode) {
                1 -> "浅色"
                2 -> "深色"
                else -> "跟系统"
            }
            paintRow(it, ctx, "外观", nightLabel) {
                MaterialAlertDialogBuilder(ctx)
                    .setItems(arrayOf("跟系统", "浅色", "深色")) { _, which ->
                        AppPrefs.nightMode = when (which) {
                            1 -> 1
                            2 -> 2
                            else -> -1
                        }
                        AppPrefs.applyNightMode()
                    }
                    .show()
            }
        }

        // ================= 爬楼与体能 =================
        val profile = TrainingRepository.getProfile()
        // Chooses the unit label shown on the climb-unit row from the stored preference.
        val feet = AppPrefs.usesFeet
        val unitLabel = if (feet) ctx.getString(R.string.settings_unit_feet)
        else ctx.getString(R.string.settings_unit_meters)
        paintGroup(col, ctx, "爬楼与体能") {
            paintRow(it, ctx, "每周目标楼层", profile.weeklyGoalFloors.toString()) {
                val et = EditText(ctx).apply {
                    ShellUi.applyShellInput(this)
                    inputType = android.text.InputType.TYPE_CLASS_NUMBER
                    setText(profile.weeklyGoalFloors.toString())
                }
                MaterialAlertDialogBuilder(ctx)
                    .setTitle("每周目标楼层")
                    .setView(dialogInputHost(ctx, et))
                    .setNegativeButton(R.string.common_cancel, null)
                    .setPositiveButton("保存") { _, _ ->
                        val v = et.text.toString().toIntOrNull()
                        // Same 1..9999 range that parseProfile applies to the goal field, so both
                        // editors accept the same values.
                        if (v != null && v in 1..9999) {
                            // copy keeps weight, steps and floor height from the profile read at
                            // the start of this paint pass.
                            TrainingRepository.saveProfile(profile.copy(weeklyGoalFloors = v))
                            paint()
                        } else Toast.makeText(ctx, "请填 1 到 9999", Toast.LENGTH_SHORT).show()
                    }
                    .show()
            }
            // Floor height is always shown in metres, whatever climb unit is selected.
            paintRow(it, ctx, "身体与楼梯", "${profile.floorHeightM} 米/层") {
                showProfileDialog()
            }
            paintRow(it, ctx, "爬升单位", unitLabel) {
                MaterialAlertDialogBuilder(ctx)
                    .setTitle(R.string.settings_unit_title)
                    .setItems(
                        arrayOf(
                            ctx.getString(R.string.settings_unit_meters),
                            ctx.getString(R.string.settings_unit_feet),
                        ),
                    ) { _, which ->
                        AppPrefs.setClimbUnit(
                            if (which == 1) AppPrefs.ClimbUnit.FEET else AppPrefs.ClimbUnit.METERS,
                        )
                        // Redraw so the unit row shows the newly selected label.
                        paint()
                    }
                    .show()
            }
            // An empty value string leaves the right-hand text blank; these rows only navigate.
            paintRow(it, ctx, "体能评估", "") {
                startActivity(Intent(ctx, AssessmentActivity::class.java))
            }
            paintRow(it, ctx, "数据复盘", "") {
                startActivity(Intent(ctx, ReviewActivity::class.java))
            }
            paintRow(it, ctx, "本周完整周报", "") {
                startActivity(Intent(ctx, WeekReportActivity::class.java))
            }
        }

        // ================= 数据清理 =================
        paintGroup(col, ctx, "数据") {
            paintRow(it, ctx, "清空出行和热身", "") {
                MaterialAlertDialogBuilder(ctx)
                    .setMessage("今日进度会回到 0。爬楼记录与燃脂里程碑会保留。")
                    .setNegativeButton(R.string.common_cancel, null)
                    .setPositiveButton("清空") { _, _ ->
                        WalkStore.clear()
                        // The confirm message states that only walk and warm-up data are cleared;
                        // climb records and milestones stay.
                        Toast.makeText(ctx, "已清空", Toast.LENGTH_SHORT).show()
                        paint()
                    }
                    .show()
            }
            paintRow(it, ctx, "清空爬楼记录", "") {
                MaterialAlertDialogBuilder(ctx)
                    .setMessage("楼层记录和已关联的台阶出行会一起清掉，散步记录保留。")
                    .setNegativeButton(R.string.common_cancel, null)
                    .setPositiveButton("清空") { _, _ ->
                        ClimbBridge.clearClimb()
                        // After clearing, paint() re-reads ClimbBridge.weekFloors(), so the
                        // header's weekly floor count updates immediately.
                        Toast.makeText(ctx, "已清空", Toast.LENGTH_SHORT).show()
                        paint()
                    }
                    .show()
            }
            paintRow(it, ctx, "清空燃脂里程碑", "") {
                MaterialAlertDialogBuilder(ctx)
                    .setMessage("将清空全部燃脂里程碑计划与燃动日志，无法恢复。")
                    .setNegativeButton(R.string.common_cancel, null)
                    .setPositiveButton("清空") { _, _ ->
                        MilestoneLocalStore.default.clearAll()
                        // Milestone data is cleared through the shared default store instance.
                        Toast.makeText(ctx, "已清空里程碑数据", Toast.LENGTH_SHORT).show()
                        paint()
                    }
                    .show()
            }
        }

        // ================= 关于 =================
        paintGroup(col, ctx, "帮助与协议") {
            paintRow(it, ctx, "隐私政策", "") {
                // Opens the policy page inside the app, with the second argument as the page
                // title.
                WebViewActivity.start(
                    ctx,
                    "https://api.vendor.example/agreement/YOUR_APP_ID/privacy",
                    "隐私政策",
                )
            }
            paintRow(it, ctx, "用户协议", "") {
                WebViewActivity.start(
                    ctx,
                    "https://api.vendor.example/agreement/YOUR_APP_ID/user",
                    "用户协议",
                )
            }
            paintRow(it, ctx, "给客服写信", "") {
                val mail = Intent(
                    Intent.ACTION_SENDTO,
                    Uri.parse("mailto:support@vendor.example"),
                ).apply {
                    // Prefills only the subject; the recipient comes from the mailto URI.
                    putExtra(
                        Intent.EXTRA_SUBJECT,
                        ctx.getString(R.string.settings_contact_subject),
                    )
                }
                // ACTION_SENDTO with a mailto URI resolves only to mail apps; if none is
                // installed, startActivity throws ActivityNotFoundException, which is caught and
                // shown as a toast.
                try {
                    startActivity(mail)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(ctx, "没有可用的邮件应用", Toast.LENGTH_SHORT).show()
                }
            }
            // The version "1.0.0" is written here and in the footer format call below; both must
            // be changed together.
            paintRow(it, ctx, ctx.getString(R.string.about_page_title), "1.0.0") {
                AboutActivity.start(ctx)
            }
        }

        // The logout card is added only for a logged-in user.
        if (loggedIn) {
            val logout = navyCard(ctx).apply { gravity = Gravity.CENTER }
            logout.addView(
                TextView(ctx).apply {
                    text = ctx.getString(R.string.mine_logout)
                    setTextColor(ContextCompat.getColor(ctx, R.color.error))
                    gravity = Gravity.CENTER
                    textSize = 16f
                },
            )
            logout.setOnClickListener {
                MaterialAlertDialogBuilder(ctx)
                    .setTitle(R.string.mine_logout_confirm_title)
                    .setMessage(R.string.mine_logout_confirm_message)
                    .setNegativeButton(R.string.common_cancel, null)
                    .setPositiveButton(R.string.common_confirm) { _, _ ->
                        UserPrefs.clear()
                        Toast.makeText(ctx, R.string.mine_logout_done, Toast.LENGTH_SHORT).show()
                        // paint() re-reads the login state, so the header and this card follow
                        // whatever UserPrefs reports after clear().
                        paint()
                    }
                    .show()
            }
            col.addView(logout, lpTop(col, 12))
        }

        col.addView(
            TextView(ctx).apply {
                text = ctx.getString(R.string.settings_footer_version_format, "1.0.0")
                secondaryLook(this)
                gravity = Gravity.CENTER
                setPadding(0, ctx.dp(20), 0, 0)
            },
        )

        // The column is attached only after all its children are built.
        sv.addView(col)
        // 重建内容后还原原来的滚动位置
        sv.post { sv.scrollTo(0, keepScroll) }
    }

    // ---------- 分组 / 行 ----------

    private fun paintGroup(col: LinearLayout, ctx: android.content.Context, title: String, body: (LinearLayout) -> Unit) {
        // Adds the small group title first, then the card, so each title sits directly above its
        // rows.
        col.addView(
            TextView(ctx).apply {
                text = title
                secondaryLook(this)
                textSize = 12f
                setPadding(0, ctx.dp(16), 0, ctx.dp(8))
            },
        )
        val card = navyCard(ctx)
        // body fills the card with rows before the card is attached to the column.
        body(card)
        col.addView(card)
    }

    private fun paintRow(
        card: LinearLayout,
        ctx: android.content.Context,
        label: String,
        value: String,
        onClick: () -> Unit,
    ) {
        // One horizontal row per setting; the whole row is the click target, not just the label.
        val row = LinearLayout(ctx).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(0, dp(12), 0, dp(12))
            setOnClickListener { onClick() }
        }
        row.addView(
            TextView(ctx).apply {
                text = label
                textSize = 16f
                setTextColor(ContextCompat.getColor(ctx, R.color.text_primary))
                // Width 0 with weight 1 lets the label take all the free space, pushing the value
                // text to the right edge.
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            },
        )
        row.addView(
            TextView(ctx).apply {
                text = value
                secondaryLook(this)
            },
        )
        card.addView(row)
    }

    private fun showProfileDialog() {
        val ctx = requireContext()
        val current = TrainingRepository.getProfile()
        val binding = DialogProfileBinding.inflate(LayoutInflater.from(ctx))
        binding.etWeight.setText(current.weightKg.toString())
        binding.etSteps.setText(current.stepsPerFloor.toString())
        binding.etFloorHeight.setText(current.floorHeightM.toString())
        binding.etGoal.setText(current.weeklyGoalFloors.toString())

        // The positive button gets a null listener here and is rewired after show, so invalid
        // input can keep the dialog open instead of auto-dismissing.
        val dialog = MaterialAlertDialogBuilder(ctx)
            .setTitle(R.string.settings_profile_dialog_title)
            .setView(binding.root)
            .setNegativeButton(R.string.common_cancel, null)
            .setPositiveButton(R.string.common_save, null)
            .create()
        // Dialog buttons exist only once the dialog is shown, so the real click handler is
        // attached in the show listener.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // On failure, only the toast appears and the dialog stays open with the user's
                // input; on success it saves, closes and redraws.
                val parsed = parseProfile(binding)
                if (parsed == null) {
                    Toast.makeText(ctx, R.string.settings_profile_invalid, Toast.LENGTH_SHORT).show()
                } else {
                    TrainingRepository.saveProfile(parsed)
                    dialog.dismiss()
                    paint()
                    Toast.makeText(ctx, R.string.settings_profile_saved, Toast.LENGTH_SHORT).show()
                }
            }
        }
        dialog.show()
    }

    private fun parseDouble(et: EditText): Double? =
        et.text.toString().trim().toDoubleOrNull()

    private fun parseProfile(binding: DialogProfileBinding): UserProfile? {
        val weight = parseDouble(binding.etWeight) ?: return null
        // Steps and goal are parsed as doubles and truncated, so "12.9" becomes 12 and "0.5"
        // becomes 0, which the range check then rejects.
        val steps = parseDouble(binding.etSteps)?.toInt() ?: return null
        val h = parseDouble(binding.etFloorHeight) ?: return null
        val goal = parseDouble(binding.etGoal)?.toInt() ?: return null
        // All ranges are inclusive: weight 20.0 passes, floor height 6.01 fails, steps 61 fails.
        // Any one failing field returns null for the whole profile.
        if (weight !in 20.0..300.0 || steps !in 1..60 || h !in 1.5..6.0 || goal !in 1..9999) {
            return null
        }
        // Arguments are positional, in the order weight, steps per floor, floor height, weekly
        // goal.
        return UserProfile(weight, steps, h, goal)
    }
}
