package com.jalnobex.catairquality

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import androidx.work.Configuration
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.jalnobex.catairquality.data.PreferencesManager
import com.jalnobex.catairquality.data.SensorRepository
import com.jalnobex.catairquality.i18n.Strings
import com.jalnobex.catairquality.service.AutoExportWorker
import java.util.concurrent.TimeUnit

/**
 * Restores the saved language and theme, starts [SensorRepository], and keeps the daily
 * auto-backup work in line with its setting. WorkManager is set up on demand from here.
 */
class CatAirQualityApp : Application(), Configuration.Provider {

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        val prefs = PreferencesManager(this)
        Strings.set(prefs.language)
        AppCompatDelegate.setDefaultNightMode(prefs.themeMode)
        SensorRepository.init(this)
    }

    /** Enqueues the 24-hour backup (an existing one is kept) when it is on, cancels it when off. */
    fun updateAutoBackup() {
        val workManager = WorkManager.getInstance(this)
        if (PreferencesManager(this).isAutoExportEnabled) {
            val request = PeriodicWorkRequestBuilder<AutoExportWorker>(24, TimeUnit.HOURS).build()
            workManager.enqueueUniquePeriodicWork(AUTO_BACKUP_WORK, ExistingPeriodicWorkPolicy.KEEP, request)
        } else {
            workManager.cancelUniqueWork(AUTO_BACKUP_WORK)
        }
    }

    companion object {
        const val AUTO_BACKUP_WORK = "auto_backup"
    }
}
