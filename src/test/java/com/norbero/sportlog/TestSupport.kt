package com.norbero.sportlog

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.norbero.sportlog.config.AppConfig
import com.sun.net.httpserver.HttpServer
import fitness.FitnessServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Every shown TextView's text under [root], in layout order. */
fun texts(root: View): List<String> =
    views(root).filter { it.isShown && it is TextView }.map { (it as TextView).text.toString() }.filter { it.isNotEmpty() }

/** The shown views whose text is exactly [text] (or starts with it, when [prefix]), in layout order. */
fun matches(root: View, text: String, prefix: Boolean = false): List<View> = views(root).filter { v ->
    v.isShown && v is TextView && (if (prefix) v.text.startsWith(text) else v.text.toString() == text)
}

fun find(root: View, text: String, prefix: Boolean = false): View =
    matches(root, text, prefix).firstOrNull() ?: error("no \"$text\" in ${texts(root)}")

/**
 * Clicks the first clickable view showing [text]; else the nearest clickable ancestor of the first
 * one (rows and cards take the tap).
 */
fun click(root: View, text: String, prefix: Boolean = false) {
    var v = matches(root, text, prefix).firstOrNull { it.isClickable } ?: find(root, text, prefix)
    while (!v.isClickable) v = v.parent as View
    v.performClick()
    idle()
}

/** Every view of type [T] under [root], in layout order. */
inline fun <reified T : View> all(root: View): List<T> = views(root).filterIsInstance<T>()

fun views(root: View): List<View> =
    listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

/** Fills the latest dialog's inputs in order, then presses its positive button. */
fun submitDialog(vararg values: String) {
    val dialog = latestDialog()
    all<EditText>(dialog.window!!.decorView).zip(values).forEach { (et, v) -> et.setText(v) }
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    idle()
}

/** Picks item [index] of the latest list dialog. */
fun pickItem(index: Int) {
    latestDialog().listView.performItemClick(null, index, index.toLong())
    idle()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Idles the main looper while work on other threads (HTTP) finishes, until [done] or 5 s. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (true) {
        idle()
        if (done() || System.currentTimeMillis() > end) return
        Thread.sleep(20)
    }
}

/** Starts the fitness API stand-in on a free port and points the app at it. */
fun startFitnessStub(): HttpServer = FitnessServer.start(0, File("stubs/fitness")).also {
    System.setProperty(AppConfig.FITNESS_API_BASE_URL_PROPERTY, "http://127.0.0.1:${it.address.port}/")
}
