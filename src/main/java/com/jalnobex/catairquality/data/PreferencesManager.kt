/*
 * Reads and writes the app's settings and its recorded history in one private SharedPreferences
 * file, falling back to a default for any setting not yet saved. Every write goes through apply(),
 * so the new value is seen by the next read at once and reaches disk in the background. The
 * history is always replaced whole: a caller loads the list, changes it and saves all of it again.
 */
package com.jalnobex.catairquality.data

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import com.jalnobex.catairquality.i18n.Language
import com.jalnobex.catairquality.model.SensorReading
import org.json.JSONArray

/**
 * The app's settings and its recorded history, kept in SharedPreferences. The history is one JSON
 * array of [SensorReading.toJson] objects.
 */
class PreferencesManager(context: Context) {

    /**
     * Every instance opens this same file by name, so separate PreferencesManager objects see each
     * other's writes.
     */
    private val prefs = context.getSharedPreferences("cat_air_quality", Context.MODE_PRIVATE)

    fun loadHistory(): MutableList<SensorReading> {
        // With no stored history this returns a new empty list; a stored string that is not a JSON
        // array makes the JSONArray constructor throw.
        val array = JSONArray(prefs.getString(KEY_HISTORY, null) ?: return mutableListOf())
        // Mutable so a caller can append and pass it back to saveHistory; the order is the stored
        // array's order.
        return MutableList(array.length()) { SensorReading.fromJson(array.getJSONObject(it)) }
    }

    /**
     * Overwrites the whole stored array, so an empty list is stored as an empty array rather than
     * removing the key.
     */
    fun saveHistory(history: List<SensorReading>) {
        val array = JSONArray()
        history.forEach { array.put(it.toJson()) }
        prefs.edit().putString(KEY_HISTORY, array.toString()).apply()
    }

    /**
     * After removal, loadHistory takes its no-history path and returns an empty list.
     */
    fun clearHistory() = prefs.edit().remove(KEY_HISTORY).apply()

    /** Seconds between recorded readings; 5 until one is chosen. */
    fun getRecordInterval(): Int = prefs.getInt(KEY_INTERVAL, 5)

    /**
     * Stored as given, with no range check.
     */
    fun setRecordInterval(seconds: Int) = prefs.edit().putInt(KEY_INTERVAL, seconds).apply()

    fun isRecording(): Boolean = prefs.getBoolean(KEY_RECORDING, false)

    fun setRecording(recording: Boolean) = prefs.edit().putBoolean(KEY_RECORDING, recording).apply()

    fun isLocationEnabled(): Boolean = prefs.getBoolean(KEY_LOCATION, false)

    fun setLocationEnabled(enabled: Boolean) = prefs.edit().putBoolean(KEY_LOCATION, enabled).apply()

    var isAutoExportEnabled: Boolean
        get() = prefs.getBoolean(KEY_AUTO_EXPORT, false)
        set(value) = prefs.edit().putBoolean(KEY_AUTO_EXPORT, value).apply()

    /** An AppCompatDelegate night mode. */
    var themeMode: Int
        get() = prefs.getInt(KEY_THEME, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        set(value) = prefs.edit().putInt(KEY_THEME, value).apply()

    /** The device's language until one is chosen; stored by its code. */
    var language: Language
        get() = prefs.getString(KEY_LANGUAGE, null)?.let { Language.fromCode(it) } ?: Language.fromDevice()
        set(value) = prefs.edit().putString(KEY_LANGUAGE, value.code).apply()

    /**
     * Values saved under a key stay readable only while the key's text stays the same.
     */
    private companion object {
        const val KEY_HISTORY = "history"
        const val KEY_INTERVAL = "record_interval"
        const val KEY_RECORDING = "recording"
        const val KEY_LOCATION = "location_enabled"
        const val KEY_AUTO_EXPORT = "auto_export"
        const val KEY_THEME = "theme_mode"
        const val KEY_LANGUAGE = "language"
    }
}
