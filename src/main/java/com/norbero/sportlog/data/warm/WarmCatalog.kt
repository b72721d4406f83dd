/*
 * Defines the fixed warm-up routines, each with an id, a title and four timed steps holding a
 * name, seconds and a cue. byId looks up a routine by id.
 */
package com.norbero.sportlog.data.warm

/** 4 套内置预设。 */
object WarmCatalog {
    /**
     * The first entry is the fallback for byId. "walk" sums 30+50+40+60 = 180 seconds, which gives
     * totalMinutes 3, and "stairs" sums 120 seconds, which gives 2.
     */
    val routines: List<WarmRoutine> = listOf(
        WarmRoutine(
            id = "walk", title = "散步前",
            steps = listOf(
                WarmStep("绕肩", 30, "双肩慢慢前后绕"),
                WarmStep("弓步", 50, "左右腿交替，后脚跟尽量落下"),
                WarmStep("踝绕", 40, "脚尖点地画圈"),
                WarmStep("踏步", 60, "原地轻踏，把步幅打开"),
            ),
        ),
        WarmRoutine(
            id = "brisk", title = "快走前",
            steps = listOf(
                WarmStep("高抬腿", 40, "膝盖抬到髋的高度"),
                WarmStep("侧弓步", 60, "左右各半，脚尖朝前"),
                WarmStep("转腰", 50, "双手叉腰，慢慢左右转"),
                WarmStep("轻松跑", 90, "原地小跑，呼吸跟上"),
            ),
        ),
        WarmRoutine(
            id = "stairs", title = "台阶前",
            steps = listOf(
                WarmStep("绕踝", 30, "脚尖点地画圈"),
                WarmStep("提踵", 30, "轻轻上下，膝不要锁死"),
                WarmStep("膝绕", 30, "手扶墙，慢绕膝关节"),
                WarmStep("深呼吸", 30, "吸四拍，呼四拍"),
            ),
        ),
        WarmRoutine(
            id = "indoor", title = "室内前",
            steps = listOf(
                WarmStep("转腕", 30, "双手握空拳，正反各半"),
                WarmStep("踢腿", 50, "前后轻轻踢，幅度由小到大"),
                WarmStep("侧步", 50, "左右横移，脚掌先落地"),
                WarmStep("开合", 50, "跳或踏步开合都可以"),
            ),
        ),
    )
    /**
     * An unknown id returns the first routine, so callers never get null.
     */
    fun byId(id: String): WarmRoutine = routines.firstOrNull { it.id == id } ?: routines.first()
}
