package com.jalnobex.catairquality

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalnobex.catairquality.TestDevice.chip
import com.jalnobex.catairquality.TestDevice.openTab
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start on this machine (README: mvn test -Dtest=AppStart), left out of the test run.
 * The app starts from the launcher intent with four sensors on Robolectric's shadow SensorManager,
 * saves a few readings, then opens each tab, in light and in dark: a PNG of each goes to
 * target/screens/, and its visible texts are printed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

    private val tabs = listOf(R.id.nav_live to "live", R.id.nav_live_graph to "graph", R.id.nav_history to "history",
        R.id.nav_settings to "settings", R.id.nav_info to "info")

    @Test
    fun start() {
        TestDevice.addSensors()
        TestDevice.restart()
        val controller = TestDevice.launch()
        val live = controller.get().openTab(R.id.nav_live)
        listOf(21.4f to 95f, 21.9f to 120f, 22.6f to 180f, 23.1f to 140f, 22.8f to 110f, 22.2f to 90f).forEach { (t, voc) ->
            TestDevice.sendAll(temperature = t, humidity = 44f + t, pressure = 1012.6f, voc = voc)
            TestDevice.passSeconds(60)
            live.findViewById<View>(R.id.btn_save).performClick()
        }

        for (theme in listOf("Dark", "Light")) {
            controller.get().openTab(R.id.nav_settings).chip(R.id.theme_group, theme).performClick()
            TestDevice.passSeconds(2)
            for ((id, name) in tabs) {
                val activity = controller.get()
                val page = activity.openTab(id)
                TestDevice.passSeconds(1)
                val root = activity.window.decorView
                val file = File("target/screens/${theme.lowercase()}-$name.png").apply { parentFile!!.mkdirs() }
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("== $theme / $name -> $file")
                texts(page).forEach { println("   $it") }
            }
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
