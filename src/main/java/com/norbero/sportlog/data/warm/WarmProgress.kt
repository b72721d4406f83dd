/*
 * Moves a warm-up session forward with pure functions that return copies of WarmSession. start
 * opens step 0 with the clock running. tick, once per second, counts down and moves on to the next
 * step. next skips ahead, and pause and resume toggle running. cta derives the button state.
 */
package com.norbero.sportlog.data.warm

/** 热身进度纯函数（无 UI）：start/pause/resume/next/tick。step 耗尽且到最后一步 → 完成。 */
object WarmProgress {
    /**
     * Needs at least one step, because first() throws on an empty list.
     */
    fun start(routine: WarmRoutine): WarmSession =
        WarmSession(routine.id, stepIndex = 0, remainingSeconds = routine.steps.first().seconds, running = true)

    fun pause(s: WarmSession): WarmSession = s.copy(running = false)
    fun resume(s: WarmSession): WarmSession = s.copy(running = true)

    fun isLastStep(s: WarmSession, routine: WarmRoutine): Boolean = s.stepIndex >= routine.steps.lastIndex

    // CTA 由进度推出，不持久化
    enum class Cta { START, NEXT, FINISH }
    fun cta(s: WarmSession?, routine: WarmRoutine): Cta = when {
        // A paused session also shows START, so the same button resumes it.
        s == null || !s.running -> Cta.START
        isLastStep(s, routine) -> Cta.FINISH
        else -> Cta.NEXT
    }

    /** 每秒 tick：递减；耗到 0 且非最后一步 → 自动进下一步并重置 remaining；最后一步耗到 0 → remaining 0。 */
    fun tick(s: WarmSession, routine: WarmRoutine): WarmSession {
        if (!s.running) return s
        if (s.remainingSeconds > 1) return s.copy(remainingSeconds = s.remainingSeconds - 1)
        // remainingSeconds <= 1 即将耗尽
        return if (s.remainingSeconds == 1) {
            // At its last second a step jumps straight to the next step's full time, for example
            // "walk" step 0 goes to step 1 with 50 seconds. Only the last step reaches 0, and
            // later ticks then return it unchanged.
            if (s.stepIndex < routine.steps.lastIndex) {
                val ni = s.stepIndex + 1
                s.copy(stepIndex = ni, remainingSeconds = routine.steps[ni].seconds)
            } else s.copy(remainingSeconds = 0)
        } else s
    }

    fun next(s: WarmSession, routine: WarmRoutine): WarmSession {
        if (isLastStep(s, routine)) return s // 最后一步不再前进
        val ni = s.stepIndex + 1
        return s.copy(stepIndex = ni, remainingSeconds = routine.steps[ni].seconds, running = true)
    }
}
