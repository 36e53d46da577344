/*
 * Covers the Settings tab and what each choice does across the app. The tests check the recording
 * interval and its lock while recording, theme and language switching at once and after a restart,
 * and location tagging of readings and CSV. They also check the daily backup job and its worker,
 * and deleting history behind a confirmation dialog. Persistence is shown by calling
 * TestDevice.restart, which resets language, night mode and repository memory, and then checking
 * that the saved choice comes back.
 */
package com.jalnobex.catairquality

import android.Manifest
import android.content.DialogInterface
import android.location.Location
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalnobex.catairquality.TestDevice.app
import com.jalnobex.catairquality.TestDevice.chip
import com.jalnobex.catairquality.TestDevice.openTab
import com.jalnobex.catairquality.TestDevice.text
import com.jalnobex.catairquality.data.PreferencesManager
import com.jalnobex.catairquality.data.SensorRepository
import com.jalnobex.catairquality.export.ExportHelper
import com.jalnobex.catairquality.i18n.Language
import com.jalnobex.catairquality.i18n.Strings
import com.jalnobex.catairquality.model.SensorReading
import com.jalnobex.catairquality.service.AutoExportWorker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Before
    fun start() {
        TestDevice.addSensors()
        TestDevice.restart()
    }

    /**
     * Backup files are listed from the app's external files folder; orEmpty turns the null that
     * listFiles gives for a missing folder into an empty list.
     */
    private fun backups() = File(app.getExternalFilesDir(null), "Backups").listFiles().orEmpty().toList()

    @Test
    fun `recording uses the chosen interval`() {
        val activity = TestDevice.launch().get()
        // Chips are found by their shown label, so the test follows the text a user sees.
        activity.openTab(R.id.nav_settings).chip(R.id.interval_group, "10 s").performClick()
        assertEquals(10, PreferencesManager(app).getRecordInterval())

        activity.openTab(R.id.nav_live).findViewById<View>(R.id.btn_record).performClick()
        TestDevice.sendAll(temperature = 23f, humidity = 50f, pressure = 990f, voc = 120f)
        // At 9 s nothing is stored yet and the 10th second stores the first reading, so the chosen
        // 10 s replaced the default 5.
        TestDevice.passSeconds(9)
        assertEquals(0, SensorRepository.history.size)
        TestDevice.passSeconds(1)
        assertEquals(1, SensorRepository.history.size)
    }

    @Test
    fun `interval chips are disabled while recording`() {
        val activity = TestDevice.launch().get()
        val settings = activity.openTab(R.id.nav_settings)
        // Recording is started through the repository, not the button, and the Settings view must
        // still react.
        SensorRepository.startRecording()

        // none and all run over every child of the group, not just the checked chip.
        assertTrue(settings.findViewById<ViewGroup>(R.id.interval_group).children.none { it.isEnabled })
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.tv_interval_note).visibility)

        SensorRepository.stopRecording()
        assertTrue(settings.findViewById<ViewGroup>(R.id.interval_group).children.all { it.isEnabled })
        assertEquals(View.GONE, settings.findViewById<View>(R.id.tv_interval_note).visibility)
    }

    @Test
    fun `theme changes at once and after a restart`() {
        val controller = TestDevice.launch()
        controller.get().openTab(R.id.nav_settings).chip(R.id.theme_group, "Dark").performClick()
        // passSeconds(0) runs what is already queued on the main looper without moving the clock.
        TestDevice.passSeconds(0)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        val night = ContextCompat.getColor(controller.get(), R.color.background)
        // The expected dark background is a fixed ARGB value; toInt gives the signed Int that
        // getColor returns.
        assertEquals(0xFF0D1117.toInt(), night)

        TestDevice.restart()
        // restart set night mode back to follow-system, so MODE_NIGHT_YES here means the app start
        // restored the saved choice.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        val again = TestDevice.launch().get()
        assertEquals(night, ContextCompat.getColor(again, R.color.background))
        // The restored choice also shows as the checked chip.
        assertTrue(again.openTab(R.id.nav_settings).chip(R.id.theme_group, "Dark").isChecked)

        again.openTab(R.id.nav_settings).chip(R.id.theme_group, "Light").performClick()
        TestDevice.passSeconds(0)
        // Light applies at once too: the first controller's activity now resolves the light
        // background.
        assertEquals(0xFFF6F8FA.toInt(), ContextCompat.getColor(controller.get(), R.color.background))
    }

    @Test
    fun `language changes every screen at once and after a restart`() {
        val controller = TestDevice.launch()
        controller.get().openTab(R.id.nav_settings).chip(R.id.language_group, "Deutsch").performClick()
        TestDevice.passSeconds(0)
        val activity = controller.get()
        assertEquals("Einstellungen", activity.openTab(R.id.nav_settings).text(R.id.tv_title))
        // Bottom navigation titles change as well, not just the open page.
        assertEquals("Verlauf", activity.findViewById<BottomNavigationView>(R.id.bottom_nav).menu.findItem(R.id.nav_history).title)
        assertEquals("Aufzeichnung starten", activity.openTab(R.id.nav_live).text(R.id.btn_record))

        TestDevice.restart()
        // restart set Strings to the device language, so DE here can only come from the stored
        // choice.
        assertEquals(Language.DE, Strings.current)
        assertEquals("Zeitverlauf", TestDevice.launch().get().openTab(R.id.nav_live_graph).text(R.id.tv_title))
    }

    @Test
    fun `location tagging adds coordinates to readings and CSV`() {
        val activity = TestDevice.launch().get()
        // The first launch asks for fine location; the test then grants it as the user would.
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in shadowOf(activity).lastRequestedPermission.requestedPermissions)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val switch = activity.openTab(R.id.nav_settings).findViewById<CompoundButton>(R.id.switch_location)
        switch.performClick()
        // The switch turns tagging on in the repository at once.
        assertTrue(SensorRepository.isLocationEnabled())

        // No Play services here: the fix is handed to the app's location callback.
        val field = SensorRepository::class.java.getDeclaredField("locationCallback").apply { isAccessible = true }
        val fix = Location("fused").apply { latitude = 48.137; longitude = 11.575 }
        (field.get(SensorRepository) as LocationCallback).onLocationResult(LocationResult.create(listOf(fix)))
        TestDevice.sendAll(temperature = 23f, humidity = 50f, pressure = 990f, voc = 120f)
        TestDevice.passSeconds(2)
        // The reading saved after the fix carries its coordinates.
        SensorRepository.saveCurrentReading()
        assertEquals(48.137, SensorRepository.history.last().latitude)
        val csv = ExportHelper.buildCsv(SensorRepository.history)
        // Latitude and longitude are the last two CSV columns, in the header and in each row.
        assertTrue(csv.lines()[0].endsWith(",latitude,longitude"))
        assertTrue(csv.lines()[1].endsWith(",48.137,11.575"))

        TestDevice.restart()
        // The switch's saved state is back after a restart.
        assertTrue(TestDevice.launch().get().openTab(R.id.nav_settings).findViewById<CompoundButton>(R.id.switch_location).isChecked)

        // Turning tagging off clears the coordinates from the next snapshot, which the two seconds
        // let run.
        SensorRepository.setLocationEnabled(false)
        TestDevice.passSeconds(2)
        assertNull(SensorRepository.current!!.latitude)
    }

    @Test
    fun `daily auto-backup is enqueued, writes the history and shows on the History tab`() {
        // The test WorkManager is set up before anything asks for WorkManager, so enqueued work is
        // held and can be inspected.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // One reading stamped now is stored before restart, so the repository loads it on start.
        PreferencesManager(app).saveHistory(listOf(SensorReading(System.currentTimeMillis(), 21.0, 40.0, 1000.0, 80.0, 60)))
        TestDevice.restart()
        val activity = TestDevice.launch().get()
        val switch = activity.openTab(R.id.nav_settings).findViewById<CompoundButton>(R.id.switch_auto_export)
        switch.performClick()

        // single() proves there is exactly one entry under the unique work name.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(CatAirQualityApp.AUTO_BACKUP_WORK).get().single()
        assertEquals(TimeUnit.HOURS.toMillis(24), work.periodicityInfo!!.repeatIntervalMillis)
        // The periodic job waits for its next run rather than finishing.
        assertFalse(work.state.isFinished)

        // The worker runs directly rather than through the scheduler; runBlocking waits for
        // doWork's result on the test thread.
        val result = runBlocking { TestListenableWorkerBuilder<AutoExportWorker>(app).build().doWork() }
        assertEquals(ListenableWorker.Result.success(), result)
        val backup = backups().single()
        // Expected name: auto_backup_, eight digits, an underscore, four digits, then .csv.
        assertTrue(backup.name.matches(Regex("auto_backup_\\d{8}_\\d{4}\\.csv")))
        // Parsing the backup gives the history back exactly, so the CSV is a full round trip.
        assertEquals(SensorRepository.history, ExportHelper.parseCsv(backup.readText()))

        SensorRepository.clearHistory()
        // After the history is cleared the History tab still counts one backup, so that count
        // comes from backups, not from stored readings.
        assertEquals("1 backup days", activity.openTab(R.id.nav_history).text(R.id.tv_count))

        // Switching off cancels the unique work; its entry remains, with state CANCELLED.
        switch.performClick()
        val cancelled = WorkManager.getInstance(app).getWorkInfosForUniqueWork(CatAirQualityApp.AUTO_BACKUP_WORK).get().single()
        assertEquals(WorkInfo.State.CANCELLED, cancelled.state)
    }

    @Test
    fun `the backup worker writes nothing when off or when the history is empty`() {
        val prefs = PreferencesManager(app)
        prefs.saveHistory(listOf(SensorReading(1L, 21.0, null, null, null, null)))
        // The same worker instance runs twice, once for each condition.
        val worker = TestListenableWorkerBuilder<AutoExportWorker>(app).build()
        // Auto export has not been switched on here, so a stored reading alone writes no backup.
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
        assertTrue(backups().isEmpty())

        prefs.isAutoExportEnabled = true
        // With the switch on but the history empty, the run still succeeds and writes no file.
        prefs.clearHistory()
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
        assertTrue(backups().isEmpty())
    }

    @Test
    fun `delete history after confirming`() {
        // The two timestamps are 200,000,000 ms apart, more than two days, so the period spans two
        // different dates.
        val readings = listOf(SensorReading(1_700_000_000_000L, 21.0, null, null, null, null),
            SensorReading(1_700_200_000_000L, 22.0, null, null, null, null))
        PreferencesManager(app).saveHistory(readings)
        TestDevice.restart()
        val activity = TestDevice.launch().get()
        val settings = activity.openTab(R.id.nav_settings)
        assertEquals("2", settings.text(R.id.value_saved_points))
        val format = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT)
        // The expected period uses the same short date format of the test's locale, joined by an
        // en dash.
        assertEquals("${format.format(readings[0].timestamp)} – ${format.format(readings[1].timestamp)}", settings.text(R.id.value_period))

        settings.findViewById<View>(R.id.btn_delete).performClick()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("2 measurement points will be permanently deleted.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Cancelling keeps both readings.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(2, SensorRepository.history.size)

        settings.findViewById<View>(R.id.btn_delete).performClick()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Zero seconds let the queued main-looper work of the deletion finish before the checks.
        TestDevice.passSeconds(0)
        assertEquals(0, SensorRepository.history.size)
        // Deletion reaches storage as well as memory.
        assertTrue(PreferencesManager(app).loadHistory().isEmpty())
        assertEquals("0", settings.text(R.id.value_saved_points))
        // An empty history shows a dash for its period.
        assertEquals("—", settings.text(R.id.value_period))
        // The Timeline count follows the deletion too.
        assertEquals("0 measurement points", activity.openTab(R.id.nav_live_graph).text(R.id.tv_count))
    }
}
