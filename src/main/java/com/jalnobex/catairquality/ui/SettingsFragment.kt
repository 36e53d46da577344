/*
 * Builds the settings screen. It has labelled switches for location tagging and auto-export, chip
 * groups for the record interval, theme and language, and a history summary with a delete button.
 * onViewCreated fills everything once. Between onStart and onStop the fragment is registered as a
 * SensorRepository listener, so history changes re-render the statistics and recording-state
 * changes rebuild the interval chips. The chip builders and renderDataStats read the nullable
 * _binding and return early when it is null, so a call after onDestroyView does nothing.
 */
package com.jalnobex.catairquality.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import com.google.android.material.chip.Chip
import com.jalnobex.catairquality.CatAirQualityApp
import com.jalnobex.catairquality.data.PreferencesManager
import com.jalnobex.catairquality.data.SensorRepository
import com.jalnobex.catairquality.databinding.FragmentSettingsBinding
import com.jalnobex.catairquality.i18n.Language
import com.jalnobex.catairquality.i18n.Strings
import com.jalnobex.catairquality.model.SensorReading
import java.text.DateFormat
import java.util.Date

/** Ustawienia: wgląd i czyszczenie historii pomiarów oraz ręczne ustawienie interwału zapisu. */
class SettingsFragment : Fragment(), SensorRepository.Listener {

    private var _binding: FragmentSettingsBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView clears _binding. Code that may run
     * outside that window reads _binding instead.
     */
    private val binding get() = _binding!!

    private lateinit var prefs: PreferencesManager

    /**
     * Values in seconds. Every value from 60 up is a whole number of minutes, so the integer
     * division in buildIntervalChips loses nothing: 300 is shown as 5 plus the minute label.
     */
    private val intervals = listOf(1, 2, 5, 10, 30, 60, 120, 300, 600)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ctx = requireContext()
        // prefs is lateinit and is assigned here. The theme chips and the auto-export switch read
        // it, so they must be set up after this line.
        prefs = PreferencesManager(ctx)

        binding.tvTitle.text = Strings.t("settings")
        binding.labelTheme.text = Strings.t("theme")
        binding.labelInterval.text = Strings.t("interval")
        binding.labelData.text = Strings.t("data")
        binding.labelLanguage.text = Strings.t("language")
        binding.tvLanguageHint.text = Strings.t("languageHint")
        binding.labelSavedPoints.text = Strings.t("savedPoints")
        binding.labelPeriod.text = Strings.t("period")
        binding.btnDelete.text = Strings.t("deleteHistory")

        // Lokalizacja przy pomiarze.
        binding.switchLocation.text = Strings.t("locationTagging")
        binding.tvLocationHint.text = Strings.t("locationTaggingHint")
        // The initial state is set before the listener is attached, so restoring the switch does
        // not call setLocationEnabled again.
        binding.switchLocation.isChecked = SensorRepository.isLocationEnabled()
        binding.switchLocation.setOnCheckedChangeListener { _, on ->
            SensorRepository.setLocationEnabled(on)
        }

        // Auto-eksport.
        binding.switchAutoExport.text = Strings.t("autoExport")
        binding.tvAutoExportHint.text = Strings.t("autoExportHint")
        // Same ordering as the location switch: reading the stored flag must not trigger the
        // change handler.
        binding.switchAutoExport.isChecked = prefs.isAutoExportEnabled
        binding.switchAutoExport.setOnCheckedChangeListener { _, on ->
            prefs.isAutoExportEnabled = on
            (requireActivity().application as CatAirQualityApp).updateAutoBackup()
        }

        buildIntervalChips()
        buildThemeChips()
        buildLanguageChips()
        binding.btnDelete.setOnClickListener { confirmDelete() }

        applyRecordingUi(SensorRepository.isRecording)
        renderDataStats(SensorRepository.history)
    }

    override fun onStart() {
        super.onStart()
        SensorRepository.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        SensorRepository.removeListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onCurrentUpdated(reading: SensorReading) {
        // ignorowane — ekran ustawień nie pokazuje bieżących wartości
    }

    override fun onHistoryUpdated(history: List<SensorReading>) {
        renderDataStats(history)
    }

    override fun onRecordingStateChanged(recording: Boolean) {
        applyRecordingUi(recording)
        buildIntervalChips() // odśwież blokadę zaznaczenia (isEnabled)
    }

    // --- interwał ---------------------------------------------------------

    private fun buildIntervalChips() {
        val b = _binding ?: return
        b.intervalGroup.removeAllViews()
        // Read once per build. The click handlers below use this snapshot, and
        // onRecordingStateChanged rebuilds the chips whenever it changes.
        val recording = SensorRepository.isRecording
        for (sec in intervals) {
            val chip = Chip(requireContext()).apply {
                // Whole minutes from 60 up, otherwise seconds. For example, 30 gives "30" plus the
                // seconds label and 120 gives "2" plus the minute label.
                text = if (sec >= 60) "${sec / 60} ${Strings.t("minute")}"
                       else "$sec ${Strings.t("seconds")}"
                isCheckable = true
                // Exact match only. If the stored interval is not in the list, no chip starts
                // checked.
                isChecked = (sec == SensorRepository.getRecordInterval())
                isEnabled = !recording // interwał można zmienić tylko z zatrzymaną sesją
                setOnClickListener {
                    if (!recording) SensorRepository.setRecordInterval(sec)
                }
            }
            b.intervalGroup.addView(chip)
        }
        // The note is shown only while a session is recording. Its text is set on every build
        // either way.
        b.tvIntervalNote.visibility = if (recording) View.VISIBLE else View.GONE
        b.tvIntervalNote.text = Strings.t("activeInterval")
    }

    // --- motyw ------------------------------------------------------------

    private fun buildThemeChips() {
        val b = _binding ?: return
        b.themeGroup.removeAllViews()
        listOf(
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM to Strings.t("themeSystem"),
            AppCompatDelegate.MODE_NIGHT_NO to Strings.t("themeLight"),
            AppCompatDelegate.MODE_NIGHT_YES to Strings.t("themeDark")
        ).forEach { (mode, label) ->
            val chip = Chip(requireContext()).apply {
                text = label
                isCheckable = true
                isChecked = (mode == prefs.themeMode)
                setOnClickListener {
                    prefs.themeMode = mode
                    // Stores the choice, then applies it process-wide through AppCompat, which
                    // recreates running activities when the mode changes.
                    AppCompatDelegate.setDefaultNightMode(mode)
                }
            }
            b.themeGroup.addView(chip)
        }
    }

    private fun buildLanguageChips() {
        val b = _binding ?: return
        b.languageGroup.removeAllViews()
        // One chip per Language constant, in declaration order. The one equal to Strings.current
        // starts checked.
        Language.values().forEach { lang ->
            val chip = Chip(requireContext()).apply {
                text = lang.nativeLabel
                isCheckable = true
                isChecked = (lang == Strings.current)
                setOnClickListener {
                    // Teksty zależą od języka, więc odtwórz Activity.
                    Strings.set(lang)
                    // Strings is switched before recreate, so the rebuilt activity reads the new
                    // language. prefs persists the choice.
                    prefs.language = lang
                    requireActivity().recreate()
                }
            }
            b.languageGroup.addView(chip)
        }
    }

    private fun applyRecordingUi(recording: Boolean) {
        // Przebuduj chipy interwału.
        buildIntervalChips()
    }

    // --- dane -------------------------------------------------------------

    private fun renderDataStats(history: List<SensorReading>) {
        val b = _binding ?: return
        b.valueSavedPoints.text = history.size.toString()
        // Needs at least two readings. The first reading is the start and the last is the end, so
        // with 0 or 1 readings the period shows "—". The date-only SHORT format repeats the same
        // date when both readings fall on one day.
        b.valuePeriod.text = if (history.size >= 2) {
            val df = DateFormat.getDateInstance(DateFormat.SHORT)
            val from = df.format(Date(history.first().timestamp))
            val to = df.format(Date(history.last().timestamp))
            "$from – $to"
        } else {
            "—"
        }
    }

    private fun confirmDelete() {
        // Counted when the dialog opens. The message keeps this number even if readings are added
        // before confirmation.
        val count = SensorRepository.history.size
        AlertDialog.Builder(requireContext())
            .setTitle(Strings.t("deleteTitle"))
            .setMessage("$count ${Strings.t("deleteMessage")}")
            .setNegativeButton(Strings.t("deleteCancel"), null)
            .setPositiveButton(Strings.t("deleteConfirm")) { _, _ ->
                SensorRepository.clearHistory()
            }
            .show()
    }
}
