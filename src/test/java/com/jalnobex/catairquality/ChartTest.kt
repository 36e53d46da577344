/*
 * Drives the running app under Robolectric to check the timeline and history tabs, their
 * statistics, metric chips, chart data and the export and CSV round trips. Most cases store a
 * history through PreferencesManager, restart and launch through TestDevice, and then read views
 * by id. The chart's private series and referenceLine fields are read by reflection, so the tests
 * see exactly what the chart was handed. Exports go through the real dialog and share chooser, and
 * the shared file is then read back through the content resolver.
 */
package com.jalnobex.catairquality

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.jalnobex.catairquality.TestDevice.app
import com.jalnobex.catairquality.TestDevice.chip
import com.jalnobex.catairquality.TestDevice.openTab
import com.jalnobex.catairquality.TestDevice.text
import com.jalnobex.catairquality.data.PreferencesManager
import com.jalnobex.catairquality.export.ExportHelper
import com.jalnobex.catairquality.model.SensorReading
import com.jalnobex.catairquality.ui.widget.LineChartView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Calendar

/**
 * Runs on the Robolectric test runner, so the Android views, preferences and package manager used
 * below are simulated in the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class ChartTest {

    /**
     * Humidity 45, pressure 1000 and VOC 80 are fixed, so only IAQ and temperature change between
     * readings; this is why every exported row ends in 45.0,1000.0,80.0.
     */
    private fun reading(timestamp: Long, iaq: Int?, temperature: Double? = null) =
        SensorReading(timestamp, temperature, 45.0, 1000.0, 80.0, iaq)

    /** Starts the app with this history and opens a tab. */
    private fun open(tab: Int, history: List<SensorReading>): View {
        // Saved before the restart so that the launched app loads this history from the start.
        PreferencesManager(app).saveHistory(history)
        TestDevice.restart()
        return TestDevice.launch().get().openTab(tab)
    }

    /**
     * Each stat box holds its figure in a child with the id value.
     */
    private fun View.stat(id: Int) = findViewById<View>(id).text(R.id.value)

    /** What the chart was last handed, read from its private field. */
    private fun View.chartField(name: String): Any? =
        LineChartView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(findViewById(R.id.line_chart))

    /**
     * Null when no reference line is set, as after the chosen stat box is tapped a second time.
     */
    private fun View.referenceLine() = chartField("referenceLine") as LineChartView.ReferenceLine?

    @Suppress("UNCHECKED_CAST")
    private fun View.chartSeries() = chartField("series") as List<LineChartView.Series>

    /** Noon of a day this many days back, local time. */
    private fun daysAgo(days: Int, hour: Int = 12): Long = Calendar.getInstance().apply {
        // Calendar carries the change across month and year boundaries; the fields below then set
        // the clock to the given hour, zeroing minutes, seconds and milliseconds.
        add(Calendar.DAY_OF_MONTH, -days)
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    // ---- Timeline ----------------------------------------------------------

    @Test
    fun `timeline shows the last 120 readings with stats and the newest 20 listed`() {
        // Ten old readings of 500 fall outside the chart's window of 120.
        val history = List(10) { reading(it.toLong() + 1, 500) } + List(120) { reading(100L + it, it + 1) }
        // IAQ 1 to 120 fill the chart's window exactly, so the ten readings of 500 would show at
        // once in min, max and mean if they were included.
        val graph = open(R.id.nav_live_graph, history)

        // With at least 2 readings the chart content shows and the empty state hides.
        assertEquals(View.VISIBLE, graph.findViewById<View>(R.id.data_content).visibility)
        assertEquals(View.GONE, graph.findViewById<View>(R.id.empty_state).visibility)
        // The count covers the whole stored history, 10 + 120, not just the charted window.
        assertEquals("130 measurement points", graph.text(R.id.tv_count))
        assertEquals("Air quality", graph.text(R.id.tv_chart_title))
        // Over 1 to 120: mean and median are both 60.5, shown as 61; the population SD is
        // sqrt((120² − 1) / 12) ≈ 34.64, shown as 34.6.
        assertEquals(listOf("1", "61", "34.6", "61", "120"),
            listOf(R.id.stat_min, R.id.stat_mean, R.id.stat_sd, R.id.stat_median, R.id.stat_max).map { graph.stat(it) })
        // MEAN is the stat chosen by default, so the reference line sits at the unrounded mean.
        assertTrue(graph.chip(R.id.stat_selector_tabs, "MEAN: 61").isChecked)
        assertEquals(60.5f, graph.referenceLine()!!.value)

        val rows = graph.findViewById<ViewGroup>(R.id.list_readings)
        // Only the newest 20 readings are listed, the newest first.
        assertEquals(20, rows.childCount)
        assertEquals("120", rows.getChildAt(0).text(R.id.tv_value))
    }

    @Test
    fun `timeline with fewer than 2 readings shows the empty state`() {
        // A single reading is below the two that the timeline needs, so it counts as no data.
        val graph = open(R.id.nav_live_graph, listOf(reading(1L, 40)))
        assertEquals(View.VISIBLE, graph.findViewById<View>(R.id.empty_state).visibility)
        assertEquals(View.GONE, graph.findViewById<View>(R.id.data_content).visibility)
        assertEquals("No data", graph.text(R.id.tv_empty_title))
    }

    @Test
    fun `stats take the population SD and the median, and SD draws the line at mean plus SD`() {
        // Chosen so every stat is exact: mean 40 / 8 = 5, squared deviations add to 32, so the
        // population SD is sqrt(32 / 8) = 2, and the median of the middle pair 4 and 5 is 4.5.
        val temperatures = listOf(2.0, 4.0, 4.0, 4.0, 5.0, 5.0, 7.0, 9.0)
        val graph = open(R.id.nav_live_graph, temperatures.mapIndexed { i, t -> reading(i + 1L, 50, t) })
        // A long press makes temperature the primary metric, which the stat boxes follow.
        graph.chip(R.id.metric_tabs, "Temperature").performLongClick()

        assertEquals(listOf("2.0", "5.0", "2.0", "4.5", "9.0"),
            listOf(R.id.stat_min, R.id.stat_mean, R.id.stat_sd, R.id.stat_median, R.id.stat_max).map { graph.stat(it) })
        // With SD chosen, the line goes to mean + SD = 5 + 2 = 7.
        graph.findViewById<View>(R.id.stat_sd).performClick()
        assertEquals(7f, graph.referenceLine()!!.value)
        assertEquals("MEAN + SD", graph.referenceLine()!!.label)
        // Tapping the chosen box again clears the line.
        graph.findViewById<View>(R.id.stat_sd).performClick()
        assertNull(graph.referenceLine())

        // An odd count takes the middle value (History tab: one day each).
        val history = open(R.id.nav_history, listOf(1.0, 9.0, 5.0).mapIndexed { i, t -> reading(daysAgo(i), 50, t) })
        history.chip(R.id.metric_tabs, "Temperature").performLongClick()
        assertEquals("5.0", history.stat(R.id.stat_median))
        // For 1, 9 and 5 the mean is 5 and the squared deviations add to 32; the population SD is
        // sqrt(32 / 3) ≈ 3.27, shown as 3.3, where the sample SD would give 4.0.
        assertEquals("3.3", history.stat(R.id.stat_sd))
    }

    @Test
    fun `one metric chip always stays on and a long press makes a metric primary`() {
        val graph = open(R.id.nav_live_graph, listOf(reading(1L, 40, 20.0), reading(2L, 60, 22.0)))
        val iaq = graph.chip(R.id.metric_tabs, "Air quality")
        // Tapping the only checked chip leaves it checked, so the chart never ends up with no
        // metric.
        iaq.performClick()
        assertTrue(iaq.isChecked)
        assertEquals("Air quality", graph.text(R.id.tv_chart_title))

        val temperature = graph.chip(R.id.metric_tabs, "Temperature")
        temperature.performClick()
        // With two metrics on, the title turns generic, and the list still shows the primary, IAQ.
        assertEquals("Measurement trends", graph.text(R.id.tv_chart_title))
        assertEquals("60", graph.findViewById<ViewGroup>(R.id.list_readings).getChildAt(0).text(R.id.tv_value))

        // Once temperature is primary the list shows its values with the unit, and IAQ can then be
        // switched off.
        temperature.performLongClick()
        assertEquals("22.0 °C", graph.findViewById<ViewGroup>(R.id.list_readings).getChildAt(0).text(R.id.tv_value))
        iaq.performClick()
        assertFalse(iaq.isChecked)
        // Back to one metric, the title and the unit are those of temperature.
        assertEquals("Temperature", graph.text(R.id.tv_chart_title))
        assertEquals("°C", graph.text(R.id.tv_chart_unit))
    }

    @Test
    fun `a gap keeps each value at its own label, and a primary metric without a series clears the stat chips`() {
        // Temperature has a value only in the third reading.
        val graph = open(R.id.nav_live_graph, listOf(reading(1L, 40), reading(2L, null), reading(3L, 60, 22.0)))
        // The null reading stays in the series at its own index and is not dropped, so 60 still
        // lines up with the third label.
        assertEquals(listOf(40f, null, 60f), graph.chartSeries().single().values)
        graph.chip(R.id.metric_tabs, "Temperature").performLongClick()
        // With temperature primary, the test expects no stat chips and a mean shown as 0.0.
        assertEquals(0, graph.findViewById<ViewGroup>(R.id.stat_selector_tabs).childCount)
        assertEquals("0.0", graph.stat(R.id.stat_mean))

        // The history tab keeps a day with no IAQ value as a null slot in the same way.
        val history = open(R.id.nav_history, listOf(reading(daysAgo(2), 40), reading(daysAgo(1), null), reading(daysAgo(0), 60)))
        assertEquals(listOf(40f, null, 60f), history.chartSeries().single().values)
        history.chip(R.id.metric_tabs, "Temperature").performLongClick()
        assertEquals(0, history.findViewById<ViewGroup>(R.id.stat_selector_tabs).childCount)
    }

    // ---- Export --------------------------------------------------------------

    /** Taps an export button, answers the note dialog, and returns the shared file's URI and text. */
    private fun export(tab: View, button: Int, note: String?): Pair<Intent, String> {
        // Registering an activity that accepts ACTION_SEND for any type gives the chooser a target
        // on the simulated device.
        val shareApp = ComponentName("org.example.mail", "org.example.mail.Share")
        shadowOf(app.packageManager).addActivityIfNotPresent(shareApp)
        shadowOf(app.packageManager).addIntentFilterForActivity(shareApp, IntentFilter(Intent.ACTION_SEND, "*/*").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        tab.findViewById<View>(button).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // A note is typed in and confirmed; with no note the dialog's negative button is pressed,
        // and the test still expects the export to be shared, just without a note.
        if (note != null) {
            findEditText(dialog.window!!.decorView)!!.setText(note)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        } else {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        }
        // Advances simulated time by zero seconds before the started activities are read.
        TestDevice.passSeconds(0)
        // The activity also started MainActivity's permission request.
        val chooser = generateSequence { shadowOf(tab.context as Activity).nextStartedActivity }
            .first { it.action != "android.content.pm.action.REQUEST_PERMISSIONS" }
        // The share goes out wrapped in a chooser, with the real ACTION_SEND inside it.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The file is shared by a FileProvider content URI with a read grant, not by a file path.
        assertEquals("com.jalnobex.catairquality.fileprovider", uri.authority)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The file must exist under exports/ in the app's cache directory, named by the URI's last
        // path segment.
        assertTrue(File(app.cacheDir, "exports/" + uri.lastPathSegment).exists())
        // Reading through the content resolver checks that the provider really serves the file.
        return send to app.contentResolver.openInputStream(uri)!!.bufferedReader().use { it.readText() }
    }

    /**
     * Depth-first search for the dialog's first EditText.
     */
    private fun findEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEditText(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun `export CSV with a note and JSON after cancel, shared through the FileProvider`() {
        // Readings one minute apart; the second has no temperature.
        val history = listOf(reading(1_700_000_000_000L, 40, 20.5), reading(1_700_000_060_000L, 60, null))
        val graph = open(R.id.nav_live_graph, history)

        val (csvIntent, csv) = export(graph, R.id.btn_export_csv, "Kitchen window")
        assertEquals("text/csv", csvIntent.type)
        // The note comes first as a comment line; the missing temperature is an empty field,
        // leaving two commas in a row.
        assertEquals(listOf(
            "# Note: Kitchen window",
            "timestamp_iso,timestamp_ms,iaq,temperature_c,humidity_pct,pressure_hpa,voc_ppb",
            "2023-11-14T22:13:20Z,1700000000000,40,20.5,45.0,1000.0,80.0",
            "2023-11-14T22:14:20Z,1700000060000,60,,45.0,1000.0,80.0"), csv.trim().lines())

        // After a cancelled note the JSON still holds both readings, and meta simply has no note
        // key.
        val (jsonIntent, json) = export(graph, R.id.btn_export_json, null)
        assertEquals("application/json", jsonIntent.type)
        val root = JSONObject(json)
        assertEquals(2, root.getJSONObject("meta").getInt("count"))
        assertFalse(root.getJSONObject("meta").has("note"))
        // Parsing the exported readings back gives a list equal to the history that went in.
        assertEquals(history, List(2) { SensorReading.fromJson(root.getJSONArray("readings").getJSONObject(it)) })
    }

    @Test
    fun `CSV gains latitude and longitude columns only when a reading has them`() {
        // With no coordinates in any reading, the header has no location columns at all.
        val plain = ExportHelper.buildCsv(listOf(reading(1L, 40)))
        assertFalse(plain.contains("latitude"))

        val csv = ExportHelper.buildCsv(listOf(reading(1L, 40), reading(2L, 41).copy(latitude = 1.5, longitude = 2.5))).lines()
        // One reading with coordinates adds the columns for the whole file; the row without them
        // keeps its usual end with no trailing fields.
        assertTrue(csv[0].endsWith(",voc_ppb,latitude,longitude"))
        assertTrue(csv[1].endsWith(",80.0"))
        assertTrue(csv[2].endsWith(",80.0,1.5,2.5"))
    }

    @Test
    fun `parseCsv skips comments and lines before the header, falls back to ISO time, and reads short rows`() {
        // Headers are matched by name, so a plain temperature column still fills the temperature
        // field.
        val text = """
            # Note: a comment
            not,a,header
            timestamp_iso,iaq,temperature,humidity_pct
            2024-01-02T03:04:05Z,42,21.5,40
            not-a-date,43,22.0,41
            2024-01-02T03:05:05Z,44
        """.trimIndent()
        // The comment line and the line before the header are skipped, and the row whose time does
        // not parse is dropped, leaving two readings.
        val rows = ExportHelper.parseCsv(text)
        assertEquals(2, rows.size)
        assertEquals(SensorReading(1704164645000L, 21.5, 40.0, null, null, 42), rows[0])
        // A short row fills only the columns it has, and leaves the rest null.
        assertEquals(SensorReading(1704164705000L, null, null, null, null, 44), rows[1])

        // timestamp_ms wins over the ISO column; without any header nothing is read.
        assertEquals(7L, ExportHelper.parseCsv("timestamp_iso,timestamp_ms\n2024-01-02T03:04:05Z,7").single().timestamp)
        assertTrue(ExportHelper.parseCsv("1,2,3\n4,5,6").isEmpty())
    }

    // ---- Daily averages ------------------------------------------------------

    @Test
    fun `history tab shows day averages of backups and history, newest first, and exports them`() {
        // Backups are read from the Backups folder in the app's external files directory.
        val backupDir = File(app.getExternalFilesDir(null), "Backups").apply { mkdirs() }
        File(backupDir, "auto_backup_1.csv").writeText(ExportHelper.buildCsv(listOf(
            reading(daysAgo(2, 9), 40, 20.0), reading(daysAgo(2, 15), 50, 22.0), reading(daysAgo(1), 70, 18.0))))
        // An earlier backup holds a copy of the same first reading, which counts once.
        File(backupDir, "auto_backup_0.csv").writeText(ExportHelper.buildCsv(listOf(reading(daysAgo(2, 9), 40, 20.0))))
        // Today comes only from the stored history; the two earlier days come only from backups.
        val history = open(R.id.nav_history, listOf(reading(daysAgo(0), 90, 25.0)))

        assertEquals("Daily averages", history.text(R.id.tv_title))
        assertEquals("3 backup days", history.text(R.id.tv_count))
        val rows = history.findViewById<ViewGroup>(R.id.list_readings)
        // Two days ago, 40 and 50 average to 45; the duplicate 40 in the older backup would give
        // (40 + 40 + 50) / 3 ≈ 43 if it were counted twice.
        assertEquals(listOf("90", "70", "45"), (0 until rows.childCount).map { rows.getChildAt(it).text(R.id.tv_value) })
        val today = java.text.SimpleDateFormat("dd.MM.yyyy").format(java.util.Date())
        // Day rows are dated in day.month.year form.
        assertEquals(today, rows.getChildAt(0).text(R.id.tv_time))
        // Mean of the day values: (45 + 70 + 90) / 3 ≈ 68.3, shown as 68.
        assertEquals("68", history.stat(R.id.stat_mean))

        val (_, csv) = export(history, R.id.btn_export_csv, null)
        val days = ExportHelper.parseCsv(csv)
        // The export lists the days oldest first, the reverse of the screen.
        assertEquals(listOf(45, 70, 90), days.map { it.iaq })
        // Temperatures 20.0 and 22.0 of that day average to 21.0.
        assertEquals(21.0, days[0].temperature)
    }

    @Test
    fun `day averages skip absent values and round the IAQ`() {
        val history = open(R.id.nav_history, listOf(
            reading(daysAgo(1, 8), 50, 20.0), reading(daysAgo(1, 10), null, null), reading(daysAgo(1, 12), 51, 23.0),
            reading(daysAgo(0), null, null), reading(daysAgo(0, 13), null, null)))

        // Day one has IAQ 50, none and 51; today has no values at all.
        val (_, csv) = export(history, R.id.btn_export_csv, null)
        val days = ExportHelper.parseCsv(csv)
        // 50 and 51 average to 50.5, rounded to 51; the empty readings are skipped rather than
        // counted as 0, and a day with no value at all stays null.
        assertEquals(listOf(51, null), days.map { it.iaq })
        // Temperature averages only 20.0 and 23.0, giving 21.5.
        assertEquals(listOf(21.5, null), days.map { it.temperature })
        // The day's row is expected at 10:00, between its readings at 8:00 and 12:00.
        assertEquals(daysAgo(1, 10), days[0].timestamp)
    }
}
