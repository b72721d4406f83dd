/*
 * Builds the whole warm-up page in code inside one ScrollView and rebuilds it from scratch through
 * paint() whenever state changes. The state lives in fields: the chosen routine id, an optional
 * timed session, an optional stage filter, and a list of extra exercises fetched once over the
 * network. A main-thread Handler advances the session once a second through WarmProgress. It
 * rewrites only the countdown text unless the step changes. Checklist ticks are kept per day and
 * per routine in MMKVStore. Finishing a timed session, or pressing the checklist button, appends a
 * five-minute "warmup" entry to WalkStore, which also feeds the today total and the recent list.
 */
package com.norbero.sportlog.ui.shell

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.norbero.sportlog.R
import com.norbero.sportlog.data.walk.WalkEntry
import com.norbero.sportlog.data.walk.WalkKinds
import com.norbero.sportlog.data.walk.WalkStore
import com.norbero.sportlog.data.warm.WarmCatalog
import com.norbero.sportlog.data.warm.WarmProgress
import com.norbero.sportlog.data.warm.WarmRoutine
import com.norbero.sportlog.data.warm.WarmSession
import com.norbero.sportlog.net.api.FitEnvelope
import com.norbero.sportlog.net.api.FitExercise
import com.norbero.sportlog.net.api.FitnessApi
import com.norbero.sportlog.net.http.NetworkManager
import com.norbero.sportlog.util.MMKVStore
import com.norbero.sportlog.util.ShellUi

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The fields below outlive the view, so the routine, session, filter and extras survive view
 * recreation. Each lifecycle hook that shows the page calls paint(), and each hook that hides or
 * tears it down calls stopTicker().
 */
class WarmFragment : Fragment() {

    /**
     * Always resolved through WarmCatalog.byId. Only a chip click changes it, and that click also
     * resets the stage filter, the session and the ticker.
     */
    private var routineId: String = "walk"
    /**
     * Null means no timed run. START creates it, each tick and NEXT/skip replace it with a new
     * value, and FINISH or a routine switch sets it back to null.
     */
    private var session: WarmSession? = null
    /**
     * Points at the countdown TextView of the latest build only. paint() and onDestroyView clear
     * it, so tickTask never writes into a discarded view tree.
     */
    private var countdownView: TextView? = null
    /** 展示态：null 显示全部，否则只展示该阶段 */
    private var selectedStage: WarmStage? = null
    /**
     * Filled only by a successful response, cut to at most six items. It stays empty on failure or
     * on a response whose code is not 1.
     */
    private var extras: List<FitExercise> = emptyList()
    /**
     * Set by either callback, so once a response or failure has arrived, a later onViewCreated
     * skips the request and reuses the stored extras.
     */
    private var extrasLoaded = false

    /**
     * Bound to the main looper, so tickTask runs on the UI thread and may touch views directly.
     */
    private val ticker = Handler(Looper.getMainLooper())
    /**
     * One tick of the timed session. It returns at once when the session was cleared between
     * posts. Otherwise it asks WarmProgress for the next state and stores it. A step change needs
     * a full rebuild, because the current-step line and the CTA label depend on the step. A plain
     * countdown only swaps the number text. Example: remaining 3 becomes 2, the text shows 2 and
     * the task is posted again. When the next state reports 0 remaining or not running, no further
     * post happens until startTicker is called again.
     */
    private val tickTask = object : Runnable {
        override fun run() {
            val cur = session ?: return
            val routine = WarmCatalog.byId(cur.routineId)
            val next = WarmProgress.tick(cur, routine)
            val stepChanged = next.stepIndex != cur.stepIndex
            session = next
            if (stepChanged) paint() else countdownView?.text = next.remainingSeconds.toString()
            if (next.running && next.remainingSeconds > 0) ticker.postDelayed(this, 1000L)
        }
    }

    /**
     * The root is a bare ScrollView. paint() relies on this when it casts the view and replaces
     * its only child.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ScrollView(requireContext())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fetch is started before the first paint. That first build has no extras section, and
        // the success callback repaints once the data is in.
        loadExtras()
        paint()
    }

    /**
     * Repaints so the today total, recent entries and checklist ticks are read from storage again.
     * The ticker is restarted only for a session that is still running.
     */
    override fun onResume() {
        super.onResume()
        paint()
        session?.let { if (it.running) startTicker() }
    }

    /**
     * Show/hide fragment transactions do not pass through onPause/onResume, so this hook stops and
     * restarts the ticker in their place.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            stopTicker()
        } else {
            paint()
            session?.let { if (it.running) startTicker() }
        }
    }

    /**
     * The tick loop is stopped before the fragment leaves the foreground. onResume restarts it.
     */
    override fun onPause() {
        stopTicker()
        super.onPause()
    }

    /**
     * Dropping the reference keeps the destroyed view's TextView from being held by this fragment.
     */
    override fun onDestroyView() {
        stopTicker()
        countdownView = null
        super.onDestroyView()
    }

    /**
     * Removing any pending tick first keeps repeated calls from stacking two tick chains, which
     * would count down twice per second.
     */
    private fun startTicker() {
        ticker.removeCallbacks(tickTask)
        ticker.postDelayed(tickTask, 1000L)
    }

    private fun stopTicker() {
        ticker.removeCallbacks(tickTask)
    }

    /**
     * Requests exercises once per fragment instance, as long as a callback has already completed.
     * The result is only stored in fields; paint() decides whether to show it.
     */
    private fun loadExtras() {
        if (extrasLoaded) return
        NetworkManager.createService(FitnessApi::class.java)
            .exercises(null, null, null, 1, 6, "com.example.app")
            .enqueue(
                object : Callback<FitEnvelope> {
                    // The body is used only when it is non-null and its code equals 1. A null data
                    // list becomes empty, and more than six items are cut to the first six.
                    override fun onResponse(call: Call<FitEnvelope>, response: Response<FitEnvelope>) {
                        extrasLoaded = true
                        val env = response.body()
                        extras = if (env != null && env.code == 1) {
                            env.data.orEmpty().take(6)
                        } else {
                            emptyList()
                        }
                        // The callback can arrive after the fragment was detached. The isAdded
                        // check prevents paint() from reaching requireContext() on a detached
                        // fragment.
                        if (isAdded) paint()
                    }

                    // A failure marks loading as done without repainting. The extras section
                    // simply stays absent.
                    override fun onFailure(call: Call<FitEnvelope>, t: Throwable) {
                        extrasLoaded = true
                        extras = emptyList()
                    }
                },
            )
    }

    /**
     * 把套路步骤转成「热身清单」：保留原 name/cue/seconds，
     * 首项归入激活打开，末项归入提高心率，其余归入动态拉伸。
     * 勾选状态按日期和套路 id 持久化，换套路不串台。
     */
    private fun buildChecklist(routine: WarmRoutine): List<WarmChecklistItem> =
        routine.steps.mapIndexed { idx, step ->
            val stage = when (idx) {
                // Index 0 is tested before lastIndex, so a one-step routine yields a single
                // ACTIVATION item. Example with 4 steps: 0 ACTIVATION, 1 and 2 DYNAMIC_STRETCH, 3
                // HEART_RATE_UP. With 2 steps, DYNAMIC_STRETCH gets no items at all.
                0 -> WarmStage.ACTIVATION
                routine.steps.lastIndex -> WarmStage.HEART_RATE_UP
                else -> WarmStage.DYNAMIC_STRETCH
            }
            // The key joins routine id, position and step name. Two steps with the same name in
            // one routine still get distinct keys.
            WarmChecklistItem(
                key = "${routine.id}:$idx:${step.name}",
                stepIndex = idx,
                stage = stage,
                name = step.name,
                seconds = step.seconds,
                cue = step.cue,
            )
        }

    /**
     * Including WalkStore.today() in the key means ticks start empty on a new day, and each
     * routine keeps its own set for that day.
     */
    private fun checkedPrefKey(rId: String): String =
        "warm_checked_${WalkStore.today()}_$rId"

    /**
     * A missing or blank value gives an empty set. Empty pieces from split are dropped, so stray
     * separators do not become keys.
     */
    private fun getCheckedKeys(rId: String): MutableSet<String> {
        val raw = MMKVStore.getString(checkedPrefKey(rId), "")
        if (raw.isBlank()) return mutableSetOf()
        return raw.split('|').filter { it.isNotBlank() }.toMutableSet()
    }

    /**
     * The return value of add doubles as the membership test: an absent key is added and a present
     * one is removed. The whole set is written back, and an empty set is stored as an empty
     * string, which reads back as empty.
     */
    private fun toggleChecked(rId: String, itemKey: String) {
        val keys = getCheckedKeys(rId)
        if (!keys.add(itemKey)) keys.remove(itemKey)
        MMKVStore.putString(checkedPrefKey(rId), keys.joinToString("|"))
    }

    /**
     * Rebuilds every view of the page from the current fields and storage. The scroll offset is
     * saved before removeAllViews and restored at the end, so taps on checkboxes, chips or stages
     * do not jump the page to the top.
     */
    private fun paint() {
        val root = view as? ScrollView ?: return
        val scrollY = root.scrollY
        root.removeAllViews()
        // Stays null until the timer card assigns the new countdown TextView further down.
        countdownView = null
        val ctx = requireContext()
        val px = resources.getDimensionPixelSize(R.dimen.page_horizontal_padding)
        val py = resources.getDimensionPixelSize(R.dimen.spacing_xl)
        val gap = resources.getDimensionPixelSize(R.dimen.section_gap)
        val smallGap = resources.getDimensionPixelSize(R.dimen.card_gap)

        val col = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(px, py, px, py)
        }
        // Sums every "warmup" entry dated today, from both the timed FINISH and the checklist
        // button. Example: two completions give 5 + 5 = 10 minutes.
        val todayWarm = WalkStore.all().filter { it.date == WalkStore.today() && it.kind == WalkKinds.WARMUP }.sumOf { it.minutes }

        // 标题 + 今日已热身分钟
        col.addView(LinearLayout(ctx).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(TextView(ctx).apply {
                text = getString(R.string.warm_page_title)
                primaryLook(this)
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            })
            // The badge is left out entirely when nothing was logged today, so the title takes the
            // full row.
            if (todayWarm > 0) {
                addView(
                    badgePill(
                        ctx,
                        getString(R.string.warm_today_done_format, todayWarm),
                    ),
                )
            }
        })
        col.addView(TextView(ctx).apply {
            text = getString(R.string.warm_page_subtitle)
            secondaryLook(this)
            setPadding(0, dp(ctx, 4), 0, 0)
        })

        col.addView(
            ImageView(ctx).apply {
                setImageResource(R.drawable.img_spot_warm)
                scaleType = ImageView.ScaleType.CENTER_CROP
                clipRound(this)
                contentDescription = ctx.getString(R.string.warm_hero_desc)
            },
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(ctx, 116)).apply {
                topMargin = smallGap
            },
        )

        // The routine is resolved once per build, and every card below uses this same instance.
        val routine = WarmCatalog.byId(routineId)
        val chips = LinearLayout(ctx)
        WarmCatalog.routines.forEach { r ->
            val chip = filterChip(ctx, "${r.title} · ${r.totalMinutes}分", r.id == routineId) {
                if (routineId != r.id) {
                    routineId = r.id
                    selectedStage = null
                    session = null
                    stopTicker()
                    paint()
                }
            }
            chips.addView(
                chip,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                ).apply { marginEnd = dp(ctx, 8) },
            )
        }
        col.addView(
            HorizontalScrollView(ctx).apply {
                isHorizontalScrollBarEnabled = false
                addView(chips)
            },
            lpTop(col, 12),
        )

        // ── 热身清单（激活→动态拉伸→提高心率）
        val allChecklist = buildChecklist(routine)
        // The stored ticks are read once per build and shared by the header count, the stage bar
        // and the item rows.
        val doneKeys = getCheckedKeys(routine.id)
        val doneCount = allChecklist.count { it.key in doneKeys }

        col.addView(plainCard(ctx).apply {
            addView(LinearLayout(ctx).apply {
                gravity = Gravity.CENTER_VERTICAL
                addView(TextView(ctx).apply {
                    text = "热身三阶段 · ${routine.title}"
                    setTextColor(ContextCompat.getColor(ctx, R.color.text_primary))
                    textSize = 15f
                    setTypeface(typeface, Typeface.BOLD)
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                })
                // While a stage filter is active, the header offers a link that clears it.
                // Otherwise it shows done/total counted over the full checklist, not just the
                // visible items.
                if (selectedStage != null) {
                    addView(linkText(ctx, "显示全部") { selectedStage = null; paint() })
                } else {
                    addView(TextView(ctx).apply {
                        text = "已完成 $doneCount/${allChecklist.size} 项"
                        secondaryLook(this)
                        textSize = 12f
                    })
                }
            })

            // 三阶段进度条
            addView(LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                // idx runs 1..n in enum order. It numbers the stage labels and places an arrow
                // only between stages, giving n-1 arrows for n stages.
                var idx = 0
                WarmStage.values().forEach { stage ->
                    idx++
                    val stageItems = allChecklist.filter { it.stage == stage }
                    // A stage needs at least one item to count as done, so an empty stage never
                    // shows the check mark.
                    val allDone = stageItems.isNotEmpty() && stageItems.all { it.key in doneKeys }
                    val isSelected = selectedStage == stage
                    addView(
                        LinearLayout(ctx).apply {
                            orientation = LinearLayout.VERTICAL
                            gravity = Gravity.CENTER
                            setPadding(dp(ctx, 6), dp(ctx, 8), dp(ctx, 6), dp(ctx, 8))
                            background = GradientDrawable().apply {
                                cornerRadius = dp(ctx, 10).toFloat()
                                // Selection outranks completion, so a finished stage that is also
                                // selected is drawn in brand orange, not in chip colors.
                                setColor(ContextCompat.getColor(ctx,
                                    when {
                                        isSelected -> R.color.brand_orange_600
                                        allDone -> R.color.chip_background
                                        else -> R.color.surface_muted
                                    }
                                ))
                            }
                            addView(
                                TextView(ctx).apply {
                                    text = (if (allDone) "✓ " else "$idx. ") + stage.label
                                    textSize = 12f
                                    setTypeface(typeface, Typeface.BOLD)
                                    gravity = Gravity.CENTER
                                    setTextColor(
                                        ContextCompat.getColor(
                                            ctx,
                                            when {
                                                isSelected -> R.color.text_on_brand
                                                allDone -> R.color.chip_text
                                                else -> R.color.text_primary
                                            },
                                        ),
                                    )
                                },
                            )
                            // Tapping the selected stage clears the filter, and tapping any other
                            // stage switches the filter to it.
                            setOnClickListener {
                                selectedStage = if (selectedStage == stage) null else stage
                                paint()
                            }
                        },
                        LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f),
                    )
                    if (idx < WarmStage.values().size) {
                        addView(TextView(ctx).apply {
                            text = "→"
                            setTextColor(ContextCompat.getColor(ctx, R.color.text_tertiary))
                            textSize = 13f
                            setPadding(dp(ctx, 4), 0, dp(ctx, 4), 0)
                        })
                    }
                }
            }, lpTop(this, 10))
        }, lpTop(col, 12))

        // ── 清单条目列表（按阶段过滤）
        val visibleItems = if (selectedStage == null) allChecklist
        else allChecklist.filter { it.stage == selectedStage }

        // With a filter active, every visible item belongs to selectedStage, so all rows use
        // navyCard. With no filter, the comparison is never true and every row is a plainCard.
        for (item in visibleItems) {
            val checked = item.key in doneKeys
            col.addView(
                (if (selectedStage == item.stage) navyCard(ctx) else plainCard(ctx)).apply {
                    addView(LinearLayout(ctx).apply {
                        orientation = LinearLayout.HORIZONTAL
                        gravity = Gravity.CENTER_VERTICAL

                        // The click writes the toggled key to storage and rebuilds. The box's own
                        // checked flip is thrown away along with the old views.
                        addView(CheckBox(ctx).apply {
                            isChecked = checked
                            setOnClickListener {
                                toggleChecked(routine.id, item.key)
                                paint()
                            }
                        })

                        addView(LinearLayout(ctx).apply {
                            orientation = LinearLayout.VERTICAL
                            layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                                marginStart = dp(ctx, 6)
                                marginEnd = dp(ctx, 8)
                            }
                            // The text block and the countdown pill open the same detail screen
                            // for this item.
                            setOnClickListener {
                                openCountdownDetail(ctx, routine.title, item)
                            }

                            addView(LinearLayout(ctx).apply {
                                orientation = LinearLayout.HORIZONTAL
                                gravity = Gravity.CENTER_VERTICAL
                                addView(TextView(ctx).apply {
                                    text = "${item.name} · ${item.seconds}秒"
                                    textSize = 15f
                                    setTypeface(typeface, Typeface.BOLD)
                                    setTextColor(
                                        ContextCompat.getColor(
                                            ctx,
                                            if (checked) R.color.text_tertiary else R.color.text_primary,
                                        ),
                                    )
                                    // A ticked item is drawn struck through in the tertiary color,
                                    // on top of the CheckBox state.
                                    if (checked) {
                                        paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                                    }
                                })
                            })

                            addView(TextView(ctx).apply {
                                text = "${item.stage.label} · ${item.cue}"
                                secondaryLook(this)
                                textSize = 12f
                                setPadding(0, dp(ctx, 3), 0, 0)
                            })
                        })

                        addView(
                            badgePill(ctx, "倒计时 ›", !checked).apply {
                                setOnClickListener {
                                    openCountdownDetail(ctx, routine.title, item)
                                }
                            },
                        )
                    })
                },
                lpTop(col, 8),
            )
        }

        // ── 一键完成（有勾选项后显示）
        if (doneCount > 0) {
            // Always logs a fixed 5 minutes, however many items are ticked. The ticks are not
            // cleared, so each further press adds another entry and the button stays visible.
            col.addView(outlined(ctx, "记入已完成热身 (+5 分钟)") {
                WalkStore.add(
                    WalkEntry(
                        id = WalkStore.newId(),
                        date = WalkStore.today(),
                        minutes = 5,
                        kind = WalkKinds.WARMUP,
                        exerciseName = "${routine.title}清单热身",
                    ),
                )
                Toast.makeText(ctx, ctx.getString(R.string.warm_done_toast), Toast.LENGTH_SHORT).show()
                paint()
            }, lpTop(col, 10))
        }

        // ── 倒计时
        val cur = session
        val timerCard = navyCard(ctx).apply {
            addView(TextView(ctx).apply {
                text = getString(R.string.warm_routine_heading_format, routine.title, routine.totalMinutes, routine.steps.size)
                setTextColor(ContextCompat.getColor(ctx, R.color.text_primary))
                textSize = 16f
                setTypeface(typeface, Typeface.BOLD)
            })
            // getOrNull keeps an out-of-range step index from throwing. The current-step line
            // appears only when a session exists and its step resolves.
            val stepTemplate = cur?.let { routine.steps.getOrNull(it.stepIndex) }
            if (cur != null && stepTemplate != null) {
                addView(TextView(ctx).apply {
                    text = "当前第 ${cur.stepIndex + 1}/${routine.steps.size} 项：${stepTemplate.name}（${stepTemplate.cue}）"
                    setTextColor(ContextCompat.getColor(ctx, R.color.metric_value))
                    textSize = 14f
                    setPadding(0, dp(ctx, 6), 0, 0)
                })
            }
            // Held in a field so tickTask can change only this text between steps. An idle page
            // shows the first step's length.
            countdownView = TextView(ctx).apply {
                text = (cur?.remainingSeconds ?: routine.steps.first().seconds).toString()
                metricLook(this)
                textSize = 32f
                setPadding(0, dp(ctx, 8), 0, 0)
            }
            addView(
                TextView(ctx).apply {
                    text = getString(R.string.warm_countdown_label)
                    secondaryLook(this)
                    textSize = 12f
                    gravity = Gravity.CENTER
                },
                lpTop(this, 8),
            )
            addView(countdownView)

            // The phase is fixed at build time, and the button's label and action both use it. Any
            // action that changes the session rebuilds the page, so a new phase is computed.
            val phase = WarmProgress.cta(cur, routine)
            val ctaLabel = when (phase) {
                WarmProgress.Cta.START -> getString(R.string.warm_cta_start)
                WarmProgress.Cta.NEXT -> getString(R.string.warm_cta_next)
                WarmProgress.Cta.FINISH -> getString(R.string.warm_cta_finish)
            }
            addView(
                filled(ctx, ctaLabel) {
                    when (phase) {
                        WarmProgress.Cta.START -> {
                            session = WarmProgress.start(routine)
                            startTicker()
                            paint()
                        }
                        WarmProgress.Cta.NEXT -> {
                            // Advances the session and rebuilds. This branch leaves the ticker's
                            // posting state as it is.
                            session = WarmProgress.next(session!!, routine)
                            paint()
                        }
                        // The ticker is stopped before the session is cleared, so no pending tick
                        // fires in between. Clearing the session sends the CTA back to START on
                        // the rebuild.
                        WarmProgress.Cta.FINISH -> {
                            stopTicker()
                            WalkStore.add(
                                WalkEntry(
                                    id = WalkStore.newId(),
                                    date = WalkStore.today(),
                                    minutes = 5,
                                    kind = WalkKinds.WARMUP,
                                    exerciseName = routine.title,
                                ),
                            )
                            session = null
                            Toast.makeText(ctx, ctx.getString(R.string.warm_done_toast), Toast.LENGTH_SHORT).show()
                            paint()
                        }
                    }
                },
                lpTop(this, 12),
            )
            // Skip is offered only while running and before the last step. The captured cur may
            // hold a stale remaining count, but its step index is current, because every step
            // change triggers a rebuild.
            if (cur != null && cur.running && !WarmProgress.isLastStep(cur, routine)) {
                val skipLabel = getString(R.string.warm_skip_step)
                addView(
                    linkText(ctx, skipLabel) {
                        session = WarmProgress.next(cur, routine)
                        paint()
                    },
                )
            }
        }
        col.addView(timerCard, lpTop(col, gap))

        col.addView(TextView(ctx).apply {
            text = getString(R.string.warm_recent_title)
            primaryLook(this)
            textSize = 16f
        }, lpTop(col, gap))

        // Takes the first three "warmup" entries in the order WalkStore.all() returns them, across
        // all dates.
        val logs = WalkStore.all().filter { it.kind == WalkKinds.WARMUP }.take(3)
        if (logs.isEmpty()) {
            col.addView(plainCard(ctx).apply {
                addView(TextView(ctx).apply {
                    text = getString(R.string.warm_recent_empty)
                    secondaryLook(this)
                })
            }, lpTop(col, smallGap))
        } else {
            for (e in logs) {
                col.addView(walkCard(ctx, e), lpTop(col, smallGap))
            }
        }

        // The section exists only after a successful load. The items are laid out two per row, so
        // 5 extras give rows of 2, 2 and 1.
        if (extras.isNotEmpty()) {
            col.addView(TextView(ctx).apply {
                text = getString(R.string.warm_extra_title)
                primaryLook(this)
                textSize = 16f
            }, lpTop(col, gap))
            for (pair in extras.chunked(2)) {
                col.addView(LinearLayout(ctx).apply {
                    pair.forEachIndexed { i, ex ->
                        val label = ex.nameZh ?: ex.name ?: "动作"
                        addView(
                            plainCard(ctx).apply {
                                addView(ImageView(ctx).apply {
                                    scaleType = ImageView.ScaleType.CENTER_CROP
                                    clipRound(this)
                                    ShellUi.loadExerciseCover(this, ex.coverUrl, label)
                                }, LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    dp(ctx, 72),
                                ))
                                addView(TextView(ctx).apply {
                                    text = label
                                    setTextColor(ContextCompat.getColor(ctx, R.color.text_primary))
                                    textSize = 14f
                                    setPadding(0, dp(ctx, 8), 0, 0)
                                })
                                setOnClickListener {
                                    // Extras open the detail screen with their id, cover and
                                    // attribute fields and a fixed 45 seconds. Checklist rows pass
                                    // stage, cue and routine title instead.
                                    startActivity(
                                        Intent(
                                            ctx,
                                            WarmDetailActivity::class.java,
                                        ).apply {
                                            putExtra("id", ex.id)
                                            putExtra("name", label)
                                            putExtra("cover", ex.coverUrl)
                                            putExtra("muscle", ex.muscle)
                                            putExtra("equipment", ex.equipment)
                                            putExtra("type", ex.type)
                                            putExtra("seconds", 45)
                                        },
                                    )
                                }
                            },
                            LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                                // Each card in a pair gets 8 on its inner side, which leaves 16
                                // between the two cards.
                                if (i == 0) marginEnd = dp(ctx, 8) else marginStart = dp(ctx, 8)
                            },
                        )
                    }
                    // A lone card in the last row is paired with an empty weighted View, so it
                    // keeps half the width instead of stretching across the row.
                    if (pair.size == 1) {
                        addView(
                            View(ctx),
                            LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                                marginStart = dp(ctx, 8)
                            },
                        )
                    }
                }, lpTop(col, smallGap))
            }
        }

        root.addView(col)
        // Scrolling is posted so it runs after the new column has been laid out. Scrolling right
        // away would be clamped against the still-empty content.
        root.post { root.scrollTo(0, scrollY) }
    }

    /**
     * Starts the detail screen for one checklist item. Unlike the extras cards, it sends no id or
     * cover.
     */
    private fun openCountdownDetail(ctx: Context, routineTitle: String, item: WarmChecklistItem) {
        startActivity(
            Intent(ctx, WarmDetailActivity::class.java).apply {
                putExtra("name", item.name)
                putExtra("seconds", item.seconds)
                putExtra("stage", item.stage.label)
                putExtra("cue", item.cue)
                putExtra("routineTitle", routineTitle)
            },
        )
    }
}
