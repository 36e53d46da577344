/*
 * Runs as a WorkManager coroutine job that, when auto export is enabled and stored history exists,
 * writes that history as CSV to a timestamped file under a Backups folder in the app's external
 * files directory. Skipped runs count as success, and only write errors count as failure.
 */
package com.jalnobex.catairquality.service

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.jalnobex.catairquality.data.PreferencesManager
import com.jalnobex.catairquality.export.ExportHelper
import com.jalnobex.catairquality.i18n.Strings

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AutoExportWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val prefs = PreferencesManager(applicationContext)

        // A disabled setting is a normal outcome, so it returns success rather than failure.
        if (!prefs.isAutoExportEnabled) return Result.success()

        val history = prefs.loadHistory()
        if (history.isEmpty()) return Result.success()

        val csv = ExportHelper.buildCsv(history, Strings.t("autoBackupNote"))

        return try {
            val dir = applicationContext.getExternalFilesDir(null)
            val backupDir = File(dir, "Backups")
            backupDir.mkdirs()

            // The name has minute resolution (eight date digits, underscore, four time digits).
            // Two runs in the same minute write to the same file, and writeText replaces its
            // contents.
            val timestamp = SimpleDateFormat("yyyyMMdd_HHmm", Locale.US).format(Date())
            File(backupDir, "auto_backup_$timestamp.csv").writeText(csv)
            Result.success()
        } catch (e: Exception) {
            // Any exception while creating the folder or writing the file ends this run as failed,
            // not retried.
            Result.failure()
        }
    }
}
