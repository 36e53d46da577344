/*
 * Checks recording end to end. The Live tab's record button switches its label, icon, tint and
 * dot, and starts or stops the background service, which stores one reading per interval in
 * SensorRepository.history. Other tests check that history and the recording flag outlive a
 * restart and that a single saved point appears on the Timeline and Settings tabs. They also check
 * that stored history is capped by dropping its oldest entries, and that readings with absent
 * values and coordinates come back unchanged from storage. Every test begins with sensors added
 * and a fresh app start, and time moves only through passSeconds.
 */
package com.jalnobex.catairquality

import android.app.Notification
import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.jalnobex.catairquality.TestDevice.app
import com.jalnobex.catairquality.TestDevice.openTab
import com.jalnobex.catairquality.TestDevice.text
import com.jalnobex.catairquality.data.PreferencesManager
import com.jalnobex.catairquality.data.SensorRepository
import com.jalnobex.catairquality.model.SensorReading
import com.jalnobex.catairquality.service.AirQualityService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecordingTest {

    @Before
    fun start() {
        TestDevice.addSensors()
        TestDevice.restart()
    }

    /**
     * The fill is the default color of the button's tint list, the property that tells the
     * recording and idle looks apart.
     */
    private fun MaterialButton.fill() = (backgroundTintList as ColorStateList).defaultColor

    /**
     * Robolectric's shadow keeps the resource id the icon drawable was created from, which tells
     * ic_stop and ic_record apart.
     */
    private fun iconRes(button: MaterialButton) = shadowOf(button.icon).createdFromResId

    @Test
    fun `start and stop recording`() {
        val live = TestDevice.launch().get().openTab(R.id.nav_live)
        val button = live.findViewById<MaterialButton>(R.id.btn_record)
        TestDevice.sendAll(temperature = 23f, humidity = 50f, pressure = 990f, voc = 120f)
        TestDevice.passSeconds(2)

        button.performClick()
        assertEquals("Stop recording", button.text.toString())
        assertEquals(R.drawable.ic_stop, iconRes(button))
        assertEquals(ContextCompat.getColor(app, R.color.destructive), button.fill())
        assertEquals(View.VISIBLE, live.findViewById<View>(R.id.dot_recording).visibility)
        // The app started the service itself; the test only takes the intent it used.
        val started = shadowOf(app).nextStartedService
        assertEquals(AirQualityService::class.java.name, started.component!!.className)

        // The service shows its ongoing notification; a tap opens MainActivity.
        val service = Robolectric.buildService(AirQualityService::class.java, started).create().startCommand(0, 1).get()
        // The service was built from that same intent and taken through create and one start
        // command. lastForegroundNotification is what it passed when entering the foreground.
        val notification = shadowOf(service).lastForegroundNotification
        // The ongoing flag is tested with a mask, since other flags may be set alongside it.
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals("Recording active in background", shadowOf(notification).contentText)
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)

        // One reading each 5 s (the default interval).
        TestDevice.passSeconds(5)
        // With the default interval, five seconds give exactly one stored reading and ten give
        // two.
        assertEquals(1, SensorRepository.history.size)
        TestDevice.passSeconds(5)
        assertEquals(2, SensorRepository.history.size)
        // The stored VOC is the 120 that was sent, held as a Double.
        assertEquals(120.0, SensorRepository.history.last().voc)

        button.performClick()
        assertEquals("Start recording", button.text.toString())
        assertEquals(R.drawable.ic_record, iconRes(button))
        assertEquals(ContextCompat.getColor(app, R.color.primary), button.fill())
        assertEquals(View.GONE, live.findViewById<View>(R.id.dot_recording).visibility)
        assertEquals(AirQualityService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // After stopping, ten more seconds, two intervals' worth, add nothing.
        TestDevice.passSeconds(10)
        assertEquals(2, SensorRepository.history.size)
    }

    @Test
    fun `history and the recording flag survive a restart`() {
        // Recording starts before any reading arrives; the first stored reading appears only once
        // the interval has passed.
        TestDevice.launch().get().openTab(R.id.nav_live).findViewById<View>(R.id.btn_record).performClick()
        TestDevice.sendAll(temperature = 23f, humidity = 50f, pressure = 990f, voc = 120f)
        TestDevice.passSeconds(5)
        assertEquals(1, SensorRepository.history.size)

        // restart clears the repository's memory and runs onCreate again, so everything checked
        // below must come from storage.
        TestDevice.restart()
        assertEquals(1, SensorRepository.history.size)
        assertTrue(SensorRepository.isRecording)
        assertEquals(AirQualityService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // A new activity shows the restored state: the button reads Stop recording.
        val live = TestDevice.launch().get().openTab(R.id.nav_live)
        assertEquals("Stop recording", live.text(R.id.btn_record))
        TestDevice.sendAll(temperature = 23f, humidity = 50f, pressure = 990f, voc = 120f)
        TestDevice.passSeconds(5)
        // Recording carries on after the restart: five more seconds add the second reading.
        assertEquals(2, SensorRepository.history.size)
    }

    @Test
    fun `save point adds one reading, shown on Timeline and in Settings`() {
        val activity = TestDevice.launch().get()
        val live = activity.openTab(R.id.nav_live)
        TestDevice.sendAll(temperature = 23f, humidity = 50f, pressure = 990f, voc = 120f)
        TestDevice.passSeconds(2)
        // The save button stores the current snapshot once, with no recording running.
        live.findViewById<View>(R.id.btn_save).performClick()

        assertEquals(1, SensorRepository.history.size)
        // The one stored reading is counted on the Timeline tab and in Settings alike.
        assertEquals("1 measurement points", activity.openTab(R.id.nav_live_graph).text(R.id.tv_count))
        assertEquals("1", activity.openTab(R.id.nav_settings).text(R.id.value_saved_points))
    }

    @Test
    fun `history keeps at most 2000 readings, dropping the oldest`() {
        // Timestamps run from 1 to 2000, so the oldest reading is stamped 1.
        PreferencesManager(app).saveHistory(List(2000) { SensorReading(it + 1L, 20.0, null, null, null, null) })
        TestDevice.restart()
        TestDevice.sendAll(temperature = 23f, humidity = 50f, pressure = 990f, voc = 120f)
        TestDevice.passSeconds(2)
        // The 2001st reading goes in through the repository directly, and the call is expected to
        // return true.
        assertTrue(SensorRepository.saveCurrentReading())

        val kept = PreferencesManager(app).loadHistory()
        assertEquals(2000, kept.size)
        // The first kept timestamp is 2: the reading stamped 1 was dropped to hold the count at
        // 2000, and the new reading sits last.
        assertEquals(2L, kept.first().timestamp)
        assertEquals(120.0, kept.last().voc)
        // Memory and storage hold the same list after the trim.
        assertEquals(kept, SensorRepository.history)
    }

    @Test
    fun `history is kept with absent values and coordinates`() {
        // One reading leaves most values null and the other adds latitude and longitude, so null
        // fields and coordinates both go through save and load.
        val readings = listOf(
            SensorReading(1L, 21.5, null, 1001.2, null, null),
            SensorReading(2L, null, 40.0, null, 88.0, 42, latitude = 48.137, longitude = 11.575),
        )
        PreferencesManager(app).saveHistory(readings)
        TestDevice.restart()
        // List equality compares every field of every reading, nulls included.
        assertEquals(readings, SensorRepository.history)
        // Saved history alone does not turn recording on.
        assertFalse(SensorRepository.isRecording)
    }
}
