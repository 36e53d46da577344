/*
 * Keeps one app-wide store of ambient sensor values and optional location, builds a rounded
 * reading with an estimated air quality score every two seconds, and can add readings to a stored
 * history on a timer. init must run first: it loads saved settings and history through
 * PreferencesManager, finds the sensors and registers for their events, and starts the snapshot
 * loop on the main looper. Because prefs is lateinit, any setter or history change made before
 * init throws. Sensor and location callbacks write the latest* fields, the snapshot loop reads
 * them into current, and the recording loop copies current into history. Registered listeners hear
 * about each change.
 */
package com.jalnobex.catairquality.data

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.jalnobex.catairquality.model.SensorReading
import com.jalnobex.catairquality.service.AirQualityService
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round

/**
 * Period of the snapshot loop, so a recorded reading can be up to this old when it is stored.
 */
private const val SNAPSHOT_INTERVAL_MS = 2000L

object SensorRepository : SensorEventListener {
    interface Listener {
        fun onCurrentUpdated(reading: SensorReading)
        fun onHistoryUpdated(history: List<SensorReading>)
        fun onRecordingStateChanged(recording: Boolean)
    }

    /**
     * Makes repeated init calls do nothing, so the first context given stays in use.
     */
    private var initialized = false
    private lateinit var prefs: PreferencesManager
    private var sensorManager: SensorManager? = null
    private var appContext: Context? = null

    private var pressureSensor: Sensor? = null
    private var temperatureSensor: Sensor? = null
    private var humiditySensor: Sensor? = null
    private var vocSensor: Sensor? = null

    /**
     * Raw values written by onSensorChanged; each stays null until its sensor first reports.
     */
    private var latestPressure: Double? = null
    private var latestTemperature: Double? = null
    private var latestHumidity: Double? = null
    private var latestVoc: Double? = null

    private var latestLatitude: Double? = null
    private var latestLongitude: Double? = null

    /**
     * Null until the first snapshot runs, and saveCurrentReading returns false in that case.
     */
    var current: SensorReading? = null
        private set
    /**
     * Listeners receive this list object itself, not a copy; trimming and clearing replace it with
     * a new list.
     */
    var history: MutableList<SensorReading> = mutableListOf()
        private set

    var isRecording: Boolean = false
        private set
    /**
     * Recording period in seconds, turned into milliseconds by multiplying by 1000; the 5 is used
     * until init loads the saved value.
     */
    private var recordInterval: Int = 5
    fun getRecordInterval(): Int = recordInterval

    private var isLocationEnabled: Boolean = false
    fun isLocationEnabled(): Boolean = isLocationEnabled
    private var fusedLocationClient: FusedLocationProviderClient? = null

    var hasPressureSensor: Boolean = false
        private set
    var hasTemperatureSensor: Boolean = false
        private set
    var hasHumiditySensor: Boolean = false
        private set
    var hasVocSensor: Boolean = false
        private set

    var vocSensorName: String? = null
        private set

    /**
     * A set, so adding the same listener twice keeps only one entry.
     */
    private val listeners = mutableSetOf<Listener>()

    private val handler = Handler(Looper.getMainLooper())
    private var recordingRunnable: Runnable? = null

    // Location callback to receive updates
    private val locationCallback = object : LocationCallback() {
        // If lastLocation is null, the previous coordinates stay in place.
        override fun onLocationResult(result: LocationResult) {
            val location = result.lastLocation
            if (location != null) {
                latestLatitude = location.latitude
                latestLongitude = location.longitude
            }
        }
    }

    fun init(context: Context) {
        if (initialized) return
        initialized = true
        appContext = context.applicationContext

        // Saved state is loaded before anything is scheduled, so a saved recording flag can resume
        // the service and timer further down.
        prefs = PreferencesManager(context.applicationContext)
        history = prefs.loadHistory()
        recordInterval = prefs.getRecordInterval()
        isRecording = prefs.isRecording()
        isLocationEnabled = prefs.isLocationEnabled()

        // If no SensorManager is returned, every has* flag stays false and snapshots carry null
        // sensor fields.
        sensorManager = context.applicationContext.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        sensorManager?.let { sm ->
            pressureSensor = sm.getDefaultSensor(Sensor.TYPE_PRESSURE)
            temperatureSensor = sm.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE)
            humiditySensor = sm.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY)
            vocSensor = findVocLikeSensor(sm)

            hasPressureSensor = pressureSensor != null
            hasTemperatureSensor = temperatureSensor != null
            hasHumiditySensor = humiditySensor != null
            hasVocSensor = vocSensor != null
            vocSensorName = vocSensor?.name

            pressureSensor?.let { sm.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL) }
            temperatureSensor?.let { sm.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL) }
            humiditySensor?.let { sm.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL) }
            vocSensor?.let { sm.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL) }
        }

        // Initialize FusedLocationProviderClient
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)

        // Start location updates if enabled
        if (isLocationEnabled) {
            // Updates only start if the fine location permission is already granted.
            startLocationUpdates()
        }

        // Started whether or not recording is on; the runnable posts itself again each time it
        // runs.
        handler.post(snapshotRunnable)
        if (isRecording) {
            appContext?.let { AirQualityService.start(it) }
            scheduleRecording()
        }
    }

    private fun startLocationUpdates() {
        val context = appContext ?: return
        // Without the permission this returns silently, leaving isLocationEnabled true but no
        // coordinates arriving.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        // Asks for updates about every 10 s, and accepts them no more often than every 5 s.
        val locationRequest = LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 10000L)
            .setMinUpdateIntervalMillis(5000L)
            .build()
        // Permission can be revoked between the check and the request, which throws
        // SecurityException.
        try {
            fusedLocationClient?.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
        } catch (e: SecurityException) {
            // Permission may have been revoked
        }
    }

    /**
     * Clearing the coordinates makes later snapshots carry null latitude and longitude instead of
     * a stale position.
     */
    private fun stopLocationUpdates() {
        fusedLocationClient?.removeLocationUpdates(locationCallback)
        // Clear location data
        latestLatitude = null
        latestLongitude = null
    }

    fun setLocationEnabled(enabled: Boolean) {
        isLocationEnabled = enabled
        prefs.setLocationEnabled(enabled)
        if (enabled) {
            startLocationUpdates()
        } else {
            stopLocationUpdates()
        }
    }

    /**
     * Matches keywords against lowercase name, vendor and type text, and takes the first match in
     * list order, so a sensor of any type can be chosen.
     */
    private fun findVocLikeSensor(sm: SensorManager): Sensor? {
        val keywords = listOf("voc", "gas", "iaq", "air quality", "bme680", "bsec")
        val list = sm.getSensorList(Sensor.TYPE_ALL)
        return list.firstOrNull { sensor ->
            val text = "${sensor.name} ${sensor.vendor} ${sensor.stringType}".lowercase()
            keywords.any { key -> text.contains(key) }
        }
    }

    /**
     * Replays the current state right away, so a new listener need not wait for the next snapshot;
     * current is skipped while null.
     */
    fun addListener(l: Listener) {
        listeners.add(l)
        current?.let { l.onCurrentUpdated(it) }
        l.onHistoryUpdated(history)
        l.onRecordingStateChanged(isRecording)
    }

    fun removeListener(l: Listener) {
        listeners.remove(l)
    }

    /**
     * Builds a piecewise linear base from VOC and adds capped penalties for distance from 22 °C
     * and 45 % humidity. For example, voc 100, 25 °C and 60 % give base 30+50·0.7=65, temperature
     * penalty 6.6 and humidity penalty 12, so 83.6 rounds to 84. Null VOC gives null, and the
     * result is clamped to 0..500.
     */
    private fun calculateIaq(voc: Double?, temperature: Double?, humidity: Double?): Int? {
        if (voc == null) return null
        // The pieces meet at 30 (voc 50), 100 (voc 150) and 200 (voc 400), so the base has no
        // jumps.
        val base = when {
            voc < 50.0 -> voc * 0.6
            voc < 150.0 -> 30.0 + (voc - 50.0) * 0.7
            voc < 400.0 -> 100.0 + (voc - 150.0) * 0.4
            else -> 200.0 + (voc - 400.0) * 0.6
        }

        val tempPenalty = temperature?.let { t ->
            min(35.0, abs(t - 22.0) * 2.2)
        } ?: 0.0
        val humidityPenalty = humidity?.let { h ->
            min(45.0, abs(h - 45.0) * 0.8)
        } ?: 0.0

        return max(0.0, min(500.0, round(base + (tempPenalty + humidityPenalty)))).toInt()
    }

    private val snapshotRunnable = object : Runnable {
        override fun run() {
            // Rounds to one decimal using round, which rounds halves to even: 22.25 becomes 222.5,
            // then 222, then 22.2. The score is computed from these rounded values.
            val temperature = latestTemperature?.let { round(it * 10.0) / 10.0 }
            val humidity = latestHumidity?.let { round(it * 10.0) / 10.0 }
            val pressure = latestPressure?.let { round(it * 10.0) / 10.0 }
            val voc = latestVoc?.let { round(it) }
            val rounded = SensorReading(
                timestamp = System.currentTimeMillis(),
                temperature = temperature,
                humidity = humidity,
                pressure = pressure,
                voc = voc,
                iaq = calculateIaq(voc, temperature, humidity),
                latitude = latestLatitude,
                longitude = latestLongitude
            )
            current = rounded
            listeners.forEach { it.onCurrentUpdated(rounded) }
            handler.postDelayed(this, SNAPSHOT_INTERVAL_MS)
        }
    }

    private fun scheduleRecording() {
        // Removes any earlier loop first, so changing the interval or starting again does not
        // leave two loops running.
        recordingRunnable?.let { handler.removeCallbacks(it) }
        if (!isRecording) return
        recordingRunnable = object : Runnable {
            override fun run() {
                // Skips the tick if there is no snapshot yet; with a 1 s interval, the same
                // snapshot can be appended on two ticks in a row.
                current?.let { appendToHistory(it) }
                handler.postDelayed(this, recordInterval * 1000L)
            }
        }
        // The first append happens one full interval after scheduling, not at once.
        handler.postDelayed(recordingRunnable!!, recordInterval * 1000L)
    }

    private fun appendToHistory(reading: SensorReading) {
        history.add(reading)
        // Keeps the newest 2000 entries: at 2001 the oldest one is dropped, and listeners then get
        // a new list object.
        if (history.size > 2000) {
            history = history.takeLast(2000).toMutableList()
        }
        // The whole list is saved on every append.
        prefs.saveHistory(history)
        listeners.forEach { it.onHistoryUpdated(history) }
    }

    fun setRecordInterval(seconds: Int) {
        recordInterval = seconds
        prefs.setRecordInterval(recordInterval)
        // Rescheduling restarts the countdown from now.
        if (isRecording) scheduleRecording()
    }

    fun startRecording() {
        isRecording = true
        prefs.setRecording(true)
        appContext?.let { AirQualityService.start(it) }
        listeners.forEach { it.onRecordingStateChanged(true) }
        scheduleRecording()
    }

    fun stopRecording() {
        isRecording = false
        prefs.setRecording(false)
        appContext?.let { AirQualityService.stop(it) }
        // The runnable is only removed from the handler, not cleared; scheduleRecording checks
        // isRecording before posting again.
        recordingRunnable?.let { handler.removeCallbacks(it) }
        listeners.forEach { it.onRecordingStateChanged(false) }
    }

    /**
     * Saves a reading by hand, whether or not recording is on.
     */
    fun saveCurrentReading(): Boolean {
        val snapshot = current ?: return false
        appendToHistory(snapshot)
        return true
    }

    fun clearHistory() {
        history = mutableListOf()
        prefs.clearHistory()
        listeners.forEach { it.onHistoryUpdated(history) }
    }

    override fun onSensorChanged(event: SensorEvent) {
        when (event.sensor) {
            // A pressure value of zero or less is ignored, so the last positive value is kept; the
            // other sensors overwrite theirs, with null if the event carries no values.
            pressureSensor -> event.values.getOrNull(0)?.toDouble()?.let { value ->
                if (value > 0.0) latestPressure = value
            }
            temperatureSensor -> latestTemperature = event.values.getOrNull(0)?.toDouble()
            humiditySensor -> latestHumidity = event.values.getOrNull(0)?.toDouble()
            vocSensor -> latestVoc = event.values.getOrNull(0)?.toDouble()
        }
    }

    /**
     * Accuracy changes are ignored, so low-accuracy values are still used.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
