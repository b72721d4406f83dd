package com.norbero.sportlog

import android.graphics.Bitmap
import android.graphics.Canvas
import com.norbero.sportlog.ui.shell.ShellActivity
import com.sun.net.httpserver.HttpServer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start example, run by name (mvn -B test -Dtest=AppStart): starts the fitness API
 * stand-in, starts ShellActivity through the real App, opens each tab, prints its texts and
 * writes a picture of it to target/app-start/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    companion object {
        private lateinit var server: HttpServer

        @JvmStatic @BeforeClass
        fun startServer() { server = startFitnessStub() }

        @JvmStatic @AfterClass
        fun stopServer() = server.stop(0)
    }

    @Test
    fun start() {
        val out = File("target/app-start").apply { mkdirs() }
        Robolectric.buildActivity(ShellActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val decor = activity.window.decorView
            // The warm-up tab's extra exercises arrive over HTTP from the stand-in.
            idleUntil { texts(decor).any { it.startsWith("更多热身") } }
            listOf("热身", "本周", "我的").forEachIndexed { i, tab ->
                click(decor, tab)
                val page = activity.supportFragmentManager.findFragmentByTag("tab$i")!!.requireView()
                println("== $tab\n" + texts(page).joinToString("\n"))
                val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
                decor.draw(Canvas(bitmap))
                File(out, "tab-$i.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
        println("Pictures in ${out.absolutePath}")
    }
}
