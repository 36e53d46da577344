/*
 * Drives the Live tab with simulated sensor events and checks what it shows. The checks cover the
 * rounding of each reading, the IAQ value with its rating, color, badge and bar, and the dashes
 * shown when there is no gas sensor. They also cover the rating band edges and the pressure card
 * ignoring non-positive readings. Each test opens the tab through openLive, sends readings, then
 * lets two seconds pass before reading the views.
 */
package com.jalnobex.catairquality

import android.graphics.Color
import android.hardware.Sensor
import android.view.View
import android.widget.TextView
import com.jalnobex.catairquality.TestDevice.openTab
import com.jalnobex.catairquality.TestDevice.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveTest {

    /**
     * Sensors are added before restart, so they are already registered when restart runs the app's
     * onCreate again; voc = false leaves the named gas sensor out.
     */
    private fun openLive(voc: Boolean = true): View {
        TestDevice.addSensors(voc)
        TestDevice.restart()
        return TestDevice.launch().get().openTab(R.id.nav_live)
    }

    @Test
    fun `live tab shows each rounded reading and the IAQ rating`() {
        val live = openLive()
        // Each value sits just off a rounding edge: 21.46 shows as 21.5, 45.04 as 45.0, 1013.27 as
        // 1013.3 and 99.6 as 100. So the cards use one decimal for three readings and a whole
        // number for VOC.
        TestDevice.sendAll(temperature = 21.46f, humidity = 45.04f, pressure = 1013.27f, voc = 99.6f)
        // Two seconds of main-looper time let the app's periodic snapshot take in the sent values
        // before any view is read.
        TestDevice.passSeconds(2)

        assertEquals("21.5", live.findViewById<View>(R.id.card_temperature).text(R.id.value))
        assertEquals("45.0", live.findViewById<View>(R.id.card_humidity).text(R.id.value))
        assertEquals("1013.3", live.findViewById<View>(R.id.card_pressure).text(R.id.value))
        assertEquals("100", live.findViewById<View>(R.id.card_voc).text(R.id.value))
        // voc 100 gives 65, 21.5 °C adds 1.1: 66, "Good".
        assertEquals("66", live.text(R.id.tv_iaq_value))
        assertEquals("Good", live.text(R.id.tv_iaq_rating))
        assertEquals(Color.parseColor("#7EE787"), live.findViewById<TextView>(R.id.tv_iaq_rating).currentTextColor)
        assertEquals(View.VISIBLE, live.findViewById<View>(R.id.badge_rating).visibility)
        assertEquals("Good", live.text(R.id.badge_rating))
        assertTrue(live.text(R.id.tv_timestamp).startsWith("Last measurement: "))
        // The bar is 66/500 of its track.
        val fill = live.findViewById<View>(R.id.iaq_bar_fill)
        // A zero-width track would make the next check pass as 0 == 0, so a laid-out track is
        // required first.
        assertTrue((fill.parent as View).width > 0)
        // toInt drops the fraction: a 333 px track expects 43 px, since 333 * 66 / 500 = 43.956.
        assertEquals(((fill.parent as View).width * 66 / 500f).toInt(), fill.layoutParams.width)
    }

    @Test
    fun `without a VOC sensor the IAQ shows a dash and the no-sensor text`() {
        // With voc null, sendAll sends no gas event at all, matching a device without that sensor.
        val live = openLive(voc = false)
        TestDevice.sendAll(temperature = 22f, humidity = 40f, pressure = 1000f, voc = null)
        TestDevice.passSeconds(2)

        assertEquals("—", live.text(R.id.tv_iaq_value))
        assertEquals("No matching sensor on this device", live.text(R.id.tv_iaq_rating))
        // The badge is taken out of the layout (GONE), not merely made invisible, while the IAQ
        // shows a dash.
        assertEquals(View.GONE, live.findViewById<View>(R.id.badge_rating).visibility)
        assertEquals("—", live.findViewById<View>(R.id.card_voc).text(R.id.value))
        // Temperature still shows, so the missing gas sensor touches only the VOC card and the
        // IAQ.
        assertEquals("22.0", live.findViewById<View>(R.id.card_temperature).text(R.id.value))
    }

    @Test
    fun `IAQ formula and rating bounds`() {
        val live = openLive()
        // voc, temperature, humidity -> IAQ, rating
        val cases = listOf(
            Triple(10f, 22f, 45f) to ("6" to "Very good"),
            Triple(50f, 22f, 70f) to ("50" to "Very good"),
            Triple(50f, 22f, 71.3f) to ("51" to "Good"),
            Triple(100f, 30f, 65f) to ("99" to "Good"),
            Triple(200f, 22f, 45f) to ("120" to "Moderate"),
            Triple(400f, 22f, 45f) to ("200" to "Poor"),
            Triple(550f, 22f, 57.5f) to ("300" to "Very poor"),
            Triple(550f, 22f, 58.8f) to ("301" to "Dangerous"),
            // The temperature penalty stops at 35, the index at 500.
            Triple(10f, 80f, 45f) to ("41" to "Very good"),
            Triple(900f, 22f, 45f) to ("500" to "Dangerous"),
        )
        // Cases come in pairs on each side of a band edge. Humidity 70 against 71.3 moves the
        // index from 50 to 51 and the rating from Very good to Good. Humidity 57.5 against 58.8
        // moves 300 to 301 and Very poor to Dangerous.
        for ((input, expected) in cases) {
            // All four readings are sent again for every case, so no case sees a value left over
            // from the one before.
            TestDevice.sendAll(temperature = input.second, humidity = input.third, pressure = 1000f, voc = input.first)
            TestDevice.passSeconds(2)
            // The Triple's text is the failure message, so a failing case names its voc,
            // temperature and humidity.
            assertEquals("$input", expected, live.text(R.id.tv_iaq_value) to live.text(R.id.tv_iaq_rating))
        }
    }

    @Test
    fun `pressure keeps its last value when a reading is zero or below`() {
        val live = openLive()
        // Only this first, positive reading should stick; 0 and -3 arrive after it and must leave
        // 1002.5 on the card.
        TestDevice.send(Sensor.TYPE_PRESSURE, 1002.5f)
        TestDevice.send(Sensor.TYPE_PRESSURE, 0f)
        TestDevice.send(Sensor.TYPE_PRESSURE, -3f)
        TestDevice.passSeconds(2)
        assertEquals("1002.5", live.findViewById<View>(R.id.card_pressure).text(R.id.value))
    }
}
