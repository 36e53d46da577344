package com.jalnobex.catairquality

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.FileProvider
import androidx.core.view.children
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.chip.Chip
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalnobex.catairquality.data.SensorRepository
import com.jalnobex.catairquality.i18n.Language
import com.jalnobex.catairquality.i18n.Strings
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.time.Duration

/**
 * The phone for the tests: sensors on Robolectric's shadow SensorManager, a process start
 * (SensorRepository is a process-wide object, so its state is dropped first) and the launcher.
 */
object TestDevice {
    val app: CatAirQualityApp get() = RuntimeEnvironment.getApplication() as CatAirQualityApp

    private val sensorManager get() = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    /** Adds a barometer, an ambient-temperature and a humidity sensor, and a BME680 gas sensor. */
    fun addSensors(voc: Boolean = true) {
        val types = listOf(Sensor.TYPE_PRESSURE, Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_RELATIVE_HUMIDITY)
        types.forEach { shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(it)) }
        if (voc) {
            // Android has no VOC type: the app finds the sensor by its name.
            val gas = ShadowSensor.newInstance(Sensor.TYPE_DEVICE_PRIVATE_BASE)
            shadowOf(gas).setName("BME680 gas")
            shadowOf(sensorManager).addSensor(gas)
        }
    }

    /** Starts the app's process again: the repository forgets everything but what it saved. */
    fun restart() {
        val repository = SensorRepository::class.java
        fun field(name: String) = repository.getDeclaredField(name).apply { isAccessible = true }
        (field("handler").get(SensorRepository) as Handler).removeCallbacksAndMessages(null)
        (field("listeners").get(SensorRepository) as MutableSet<*>).clear()
        listOf("current", "latestPressure", "latestTemperature", "latestHumidity", "latestVoc",
            "latestLatitude", "latestLongitude").forEach { field(it).set(SensorRepository, null) }
        field("initialized").setBoolean(SensorRepository, false)
        // A new process starts with the device's language and the system's night mode.
        Strings.set(Language.fromDevice())
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        // FileProvider keeps the paths of the first process's cache folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        app.onCreate()
    }

    /** A sensor event, as the hardware would send it. */
    fun send(type: Int, value: Float) {
        val sensor = if (type == Sensor.TYPE_DEVICE_PRIVATE_BASE) {
            sensorManager.getSensorList(Sensor.TYPE_ALL).first { it.name.contains("gas") }
        } else sensorManager.getDefaultSensor(type)
        shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(value)).build())
    }

    fun sendAll(temperature: Float, humidity: Float, pressure: Float, voc: Float?) {
        send(Sensor.TYPE_AMBIENT_TEMPERATURE, temperature)
        send(Sensor.TYPE_RELATIVE_HUMIDITY, humidity)
        send(Sensor.TYPE_PRESSURE, pressure)
        if (voc != null) send(Sensor.TYPE_DEVICE_PRIVATE_BASE, voc)
    }

    /** Lets the app's clock run: snapshots every 2 s, recording every interval. */
    fun passSeconds(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Opens the app as the launcher does. */
    fun launch(): ActivityController<MainActivity> {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /** Taps a bottom navigation item and returns the page's view. */
    fun MainActivity.openTab(itemId: Int): View {
        findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = itemId
        shadowOf(Looper.getMainLooper()).idle()
        val pager = findViewById<ViewPager2>(R.id.view_pager)
        return supportFragmentManager.findFragmentByTag("f" + pager.currentItem)!!.requireView()
    }

    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** The chip of a ChipGroup that shows this text. */
    fun View.chip(groupId: Int, text: String): Chip =
        findViewById<ViewGroup>(groupId).children.map { it as Chip }.first { it.text == text }
}
