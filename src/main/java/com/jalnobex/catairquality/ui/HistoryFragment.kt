/*
 * Shows per-day averages of sensor readings in a chart, a row of stat chips, five stat boxes and a
 * day list. On view creation, and on each history update from SensorRepository, loadAndRender
 * merges backup readings with the repository's in-memory history, groups them by local calendar
 * day, averages each field, then calls render(). The shared state is activeMetrics, whose first
 * entry is the primary metric, and selectedStatType; chip and stat-box handlers change them and
 * call render() again. Views exist only between onCreateView and onDestroyView, so render paths
 * return early when _binding is null.
 */
package com.jalnobex.catairquality.ui

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.chip.Chip
import com.jalnobex.catairquality.R
import com.jalnobex.catairquality.data.SensorRepository
import com.jalnobex.catairquality.databinding.FragmentHistoryBinding
import com.jalnobex.catairquality.databinding.ItemHistoryRowBinding
import com.jalnobex.catairquality.databinding.ItemStatBoxBinding
import com.jalnobex.catairquality.export.ExportFormat
import com.jalnobex.catairquality.export.ExportHelper
import com.jalnobex.catairquality.i18n.Strings
import com.jalnobex.catairquality.model.MetricKey
import com.jalnobex.catairquality.model.SensorReading
import com.jalnobex.catairquality.ui.widget.LineChartView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Daily averages screen: groups backup and in-memory readings by day and shows
 * a chart, statistics and a per-day list.
 */
class HistoryFragment : Fragment(), SensorRepository.Listener {

    /**
     * One calendar day's aggregate; reading holds the per-field averages, with timestamp set to
     * the mean of that day's reading times.
     */
    data class DailyAverage(
        val dateKey: String,           // "yyyy-MM-dd"
        val displayDate: String,       // "dd.MM." — short form for chart X axis
        val fullDisplayDate: String,   // "dd.MM.yyyy" — full form for detail rows
        val timestamp: Long,           // average timestamp of the day's readings in epoch ms
        val reading: SensorReading,
        val count: Int
    )

    /**
     * Set in onCreateView and cleared in onDestroyView, so view objects are not held after the
     * view is gone.
     */
    private var _binding: FragmentHistoryBinding? = null
    /**
     * Throws if used outside the view's lifetime; methods that can run later read _binding and
     * return on null instead.
     */
    private val binding get() = _binding!!

    /**
     * Chooses which statistic gets a reference line on the chart and a highlighted stat box; null
     * means none is chosen.
     */
    private var selectedStatType: StatType? = StatType.MEAN
    /**
     * Kept non-empty by the chip listener; the first entry is the primary metric used for the
     * chart title, statistics and the day list.
     */
    private var activeMetrics = mutableListOf(MetricKey.IAQ)
    private val metrics = listOf(MetricKey.IAQ, MetricKey.TEMPERATURE, MetricKey.HUMIDITY, MetricKey.PRESSURE, MetricKey.VOC)

    /**
     * Sorted oldest to newest by dateKey; it is the source for render() and for both exports.
     */
    private var dailyAveragesList: List<DailyAverage> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentHistoryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.tvTitle.text = Strings.t("dailyAverages")
        binding.tvEmptyTitle.text = Strings.t("noBackupData")
        binding.tvEmptyHint.text = Strings.t("noBackupHint")
        binding.tvLatestTitle.text = Strings.t("backupDays")
        binding.btnExportCsv.text = Strings.t("exportCsv")
        binding.btnExportJson.text = Strings.t("exportJson")

        // Exports the averaged day readings, one per day, not the raw readings; the note is null
        // when the dialog is cancelled.
        binding.btnExportCsv.setOnClickListener {
            showExportNoteDialog { note ->
                ExportHelper.export(requireContext(), dailyAveragesList.map { it.reading }, ExportFormat.CSV, note)
            }
        }
        binding.btnExportJson.setOnClickListener {
            showExportNoteDialog { note ->
                ExportHelper.export(requireContext(), dailyAveragesList.map { it.reading }, ExportFormat.JSON, note)
            }
        }

        buildMetricTabs()
        loadAndRender()
    }

    override fun onStart() {
        super.onStart()
        // Registered only while started, so history updates arriving while stopped do not trigger
        // loadAndRender.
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

    /**
     * Rebuilds everything from backup plus the new history; the passed list is not used because
     * loadAndRender reads SensorRepository.history itself.
     */
    override fun onHistoryUpdated(history: List<SensorReading>) {
        loadAndRender()
    }

    override fun onCurrentUpdated(reading: SensorReading) {}

    override fun onRecordingStateChanged(recording: Boolean) {}

    private fun showExportNoteDialog(onConfirm: (String?) -> Unit) {
        val editText = EditText(requireContext())
        editText.hint = Strings.t("exportNoteHint")
        val container = FrameLayout(requireContext())
        // Converts 16 dp to pixels; at density 2.0 this gives 32 px at the sides and 16 px at the
        // top.
        val padding = (16 * container.resources.displayMetrics.density).toInt()
        container.setPadding(padding, padding / 2, padding, 0)
        container.addView(editText)

        // Either button reports back through onConfirm: OK passes the typed text, possibly empty,
        // and Cancel passes null.
        AlertDialog.Builder(requireContext())
            .setTitle(Strings.t("exportNoteTitle"))
            .setView(container)
            .setPositiveButton(Strings.t("ok")) { _, _ -> onConfirm(editText.text.toString()) }
            .setNegativeButton(Strings.t("cancel")) { _, _ -> onConfirm(null) }
            .show()
    }

    enum class StatType(val translationKey: String) {
        MIN("statMin"),
        MEAN("statMean"),
        SD("statSd"),
        MEDIAN("statMedian"),
        MAX("statMax")
    }

    data class SeriesStats(
        val min: Float,
        val mean: Float,
        val sd: Float,
        val median: Float,
        val max: Float
    )

    /**
     * Returns all zeros for an empty list; the standard deviation is also 0 for a single value.
     */
    private fun calculateStats(values: List<Float>): SeriesStats {
        if (values.isEmpty()) return SeriesStats(0f, 0f, 0f, 0f, 0f)
        val min = values.minOrNull() ?: 0f
        val max = values.maxOrNull() ?: 0f
        val mean = values.average().toFloat()
        /**
         * Sums squared deviations from the Float mean. For 2,4,4,4,5,5,7,9 the mean is 5 and the
         * sum is 32, so sd = sqrt(32 / 8) = 2.
         */
        val variance = values.fold(0.0) { acc, v -> acc + (v - mean) * (v - mean) }
        // Population standard deviation
        val sd = if (values.size > 1) sqrt(variance / values.size).toFloat() else 0f
        val sorted = values.sorted()
        val mid = sorted.size / 2
        /**
         * For an even count it averages the two middle values; for the same eight values, mid = 4
         * and the median is (4 + 5) / 2 = 4.5.
         */
        val median = if (sorted.size % 2 == 1) sorted[mid] else (sorted[mid - 1] + sorted[mid]) / 2f
        return SeriesStats(min, mean, sd, median, max)
    }

    // ---- Data -------------------------------------------------------------

    /**
     * Combines backup readings with the in-memory history, computes the daily
     * averages and renders them.
     */
    private fun loadAndRender() {
        // Backup readings come first, then in-memory history. Order does not matter because the
        // result is grouped and then sorted by day. Each backup holds the whole history, so copies
        // of one reading are dropped before averaging.
        val backupReadings = ExportHelper.loadBackupReadings(requireContext())
        val allReadings = ArrayList<SensorReading>()
        allReadings.addAll(backupReadings)
        allReadings.addAll(SensorRepository.history)
        dailyAveragesList = computeDailyAverages(allReadings.distinct())
        render()
    }

    private fun computeDailyAverages(readings: List<SensorReading>): List<DailyAverage> {
        if (readings.isEmpty()) return emptyList()
        // The key uses Locale.US so the digits stay ASCII and the yyyy-MM-dd keys sort by plain
        // string order in date order. Grouping follows the device's default time zone.
        val keyFormat    = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val shortFormat  = SimpleDateFormat("dd.MM.", Locale.getDefault())  // X-axis label
        val fullFormat   = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()) // detail rows

        // Each reading goes into the bucket of its local date; getOrPut creates an empty bucket
        // the first time a day is seen.
        val groups = LinkedHashMap<String, MutableList<SensorReading>>()
        for (r in readings) {
            val key = keyFormat.format(Date(r.timestamp))
            groups.getOrPut(key) { mutableListOf() }.add(r)
        }

        // Map iteration follows insertion order, so the final sortedBy on dateKey is what makes
        // the list chronological.
        return groups.map { (key, list) ->
            val count = list.size
            // The mean time of readings at 08:00 and 20:00 is 14:00, which falls on the same day,
            // so the display dates match the group key.
            val timestamp = list.map { it.timestamp.toDouble() }.average().toLong()

            // Each field is averaged only over readings that have it, and becomes null if none do;
            // IAQ is rounded, so 50 and 51 give 50.5, which becomes 51.
            val avgIaq   = list.mapNotNull { it.iaq }.takeIf { it.isNotEmpty() }?.average()?.roundToInt()
            val avgTemp  = list.mapNotNull { it.temperature }.takeIf { it.isNotEmpty() }?.average()
            val avgHum   = list.mapNotNull { it.humidity }.takeIf { it.isNotEmpty() }?.average()
            val avgPres  = list.mapNotNull { it.pressure }.takeIf { it.isNotEmpty() }?.average()
            val avgVoc   = list.mapNotNull { it.voc }.takeIf { it.isNotEmpty() }?.average()

            val date = Date(timestamp)
            // The averaged SensorReading is built from positional arguments, so their order must
            // match SensorReading's constructor parameters.
            DailyAverage(
                dateKey       = key,
                displayDate   = shortFormat.format(date),
                fullDisplayDate = fullFormat.format(date),
                timestamp = timestamp,
                reading = SensorReading(
                    timestamp,
                    avgTemp,
                    avgHum,
                    avgPres,
                    avgVoc,
                    avgIaq
                ),
                count = count
            )
        }.sortedBy { it.dateKey }
    }

    // ---- Metric Tabs (Chips) ----------------------------------------------

    private fun buildMetricTabs() {
        // Removes the old chips before adding new ones, so calling this again does not create
        // duplicates.
        val b = _binding ?: return
        b.metricTabs.removeAllViews()

        for (metric in metrics) {
            val color = ContextCompat.getColor(requireContext(), metric.colorRes)
            
            val chip = Chip(requireContext()).apply {
                text = Strings.t(metric.translationKey)
                isCheckable = true
                // Sets the checked state before the listener is attached, so building the chips
                // does not change activeMetrics or call render().
                isChecked = activeMetrics.contains(metric)

                // Icon — tinted to match series color
                setChipIconResource(metric.iconRes)
                setChipIconTint(ColorStateList.valueOf(color))

                // Unchecked: transparent fill; checked: low-opacity tint of series color
                val states = arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf(-android.R.attr.state_checked)
                )
                // An alpha of 40 out of 255 gives roughly a 16% tint; unchecked chips have no
                // fill.
                val bgColors = intArrayOf(
                    withAlpha(color, 40),   // ~15 % opacity fill when selected
                    Color.TRANSPARENT
                )
                chipBackgroundColor = ColorStateList(states, bgColors)

                // Stroke — series color when selected, border color otherwise
                setChipStrokeColor(ColorStateList.valueOf(
                    if (isChecked) color else ContextCompat.getColor(context, R.color.border)
                ))

                // The stroke colour is fixed at build time and updated here on each toggle,
                // because only the background uses a checked-state list.
                setOnCheckedChangeListener { chip, isChecked ->
                    if (isChecked) {
                        if (!activeMetrics.contains(metric)) activeMetrics.add(metric)
                    } else {
                        // Unchecking the last active metric re-checks the chip. That re-enters
                        // this listener with isChecked true, which updates the stroke and calls
                        // render(), and then the outer call returns.
                        if (activeMetrics.size > 1) {
                            activeMetrics.remove(metric)
                        } else {
                            // At least one metric must stay selected
                            chip.isChecked = true
                            return@setOnCheckedChangeListener
                        }
                    }

                    // Update stroke on toggle
                    setChipStrokeColor(ColorStateList.valueOf(
                        if (isChecked) color else ContextCompat.getColor(chip.context, R.color.border)
                    ))

                    render()
                }

                // Long press makes this metric the primary one
                setOnLongClickListener {
                    performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                    // Moves the metric to the front of activeMetrics, or inserts it there, so it
                    // becomes the primary one for stats and the day list.
                    activeMetrics.remove(metric)
                    activeMetrics.add(0, metric)
                    // Setting isChecked fires the checked-change listener only if the chip was
                    // unchecked; render() below runs in either case.
                    isChecked = true // programmatic — triggers listener
                    render()
                    true
                }
            }
            b.metricTabs.addView(chip)
        }
    }

    // ---- Stat Selector Chips ----------------------------------------------

    private fun buildStatSelectorTabs(color: Int, stats: SeriesStats, parentMetric: MetricKey) {
        val b = _binding ?: return
        b.statSelectorTabs.removeAllViews()

        // Rebuilt on each render so the chip labels show the current values of the primary metric.
        for (type in StatType.values()) {
            val value = when (type) {
                StatType.MIN -> stats.min
                StatType.MEAN -> stats.mean
                StatType.SD -> stats.sd
                StatType.MEDIAN -> stats.median
                StatType.MAX -> stats.max
            }
            // SD always shows one decimal; the other values use the metric's own format.
            val displayValue = if (type == StatType.SD) "%.1f".format(Locale.getDefault(), value) else formatValue(parentMetric, value.toDouble())

            val chip = Chip(requireContext()).apply {
                text = "${Strings.t(type.translationKey)}: $displayValue"
                isCheckable  = true
                isChecked    = selectedStatType == type

                val states   = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(-android.R.attr.state_checked))
                val bgColors = intArrayOf(withAlpha(color, 50), Color.TRANSPARENT)
                chipBackgroundColor = ColorStateList(states, bgColors)

                setChipStrokeColor(ColorStateList.valueOf(
                    if (isChecked) color else ContextCompat.getColor(context, R.color.border)
                ))

                // By the time this click listener runs, the Chip has already toggled its checked
                // state, so a click selects the type or clears the selection.
                setOnClickListener {
                    selectedStatType = if (isChecked) type else null
                    render()
                }
            }
            b.statSelectorTabs.addView(chip)
        }
    }

    /**
     * Keeps the RGB channels of color and replaces its alpha with the given value (0–255).
     */
    private fun withAlpha(color: Int, alpha: Int): Int {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
    }

    /**
     * IAQ and VOC show as whole numbers; other metrics use one decimal in the default locale, so
     * 21.46 shows as 21.5, or 21,5 where a comma is the decimal separator.
     */
    private fun formatValue(metric: MetricKey, v: Double): String {
        return when (metric) {
            MetricKey.IAQ, MetricKey.VOC -> v.roundToInt().toString()
            else -> "%.1f".format(Locale.getDefault(), v)
        }
    }

    // ---- Rendering ---------------------------------------------------------

    private fun render() {
        val b = _binding ?: return
        val days = dailyAveragesList

        // The count is shown even when the list is empty, before the empty state is chosen.
        b.tvCount.text = "${days.size} ${Strings.t("backupDays")}"

        // Empty state
        if (days.isEmpty()) {
            b.emptyState.visibility = View.VISIBLE
            b.dataContent.visibility = View.GONE
            return
        }
        b.emptyState.visibility = View.GONE
        b.dataContent.visibility = View.VISIBLE

        val seriesList = mutableListOf<LineChartView.Series>()
        for (metric in activeMetrics) {
            val color = ContextCompat.getColor(requireContext(), metric.colorRes)
            // A day with no value for a metric stays in that metric's series as null, so each
            // value keeps its own date label.
            val values = days.map { metric.valueOf(it.reading)?.toFloat() }
            if (values.any { it != null }) {
                seriesList.add(LineChartView.Series(values, color, metric.unit, Strings.t(metric.translationKey)))
            }
        }

        val labels     = days.map { it.displayDate }                             // "dd.MM." for X-axis
        val activeMetric = activeMetrics.first()
        val metricColor  = ContextCompat.getColor(requireContext(), activeMetric.colorRes)

        // With fewer than two days, or no plottable series, the chart is cleared and shows a
        // message, but statistics are still computed for the primary metric if any day has a
        // value.
        if (seriesList.isEmpty() || days.size < 2) {
            b.tvChartTitle.text = Strings.t(activeMetric.translationKey)
            b.tvChartUnit.text  = activeMetric.unit
            val emptyMsg = if (days.size < 2) "Mindestens 2 Backup-Tage erforderlich" else Strings.t("noData")
            b.lineChart.setEmptyText(emptyMsg)
            b.lineChart.setData(emptyList(), emptyList())
            b.lineChart.setReferenceLine(null)

            // When a stat box is bound here, this branch never sets a reference line, because the
            // chart was just cleared above.
            val vals = days.mapNotNull { activeMetric.valueOf(it.reading)?.toFloat() }
            if (vals.isNotEmpty()) {
                val stats = calculateStats(vals)
                buildStatSelectorTabs(metricColor, stats, activeMetric)
                bindAllStats(stats, metricColor, activeMetric)
            } else {
                b.statSelectorTabs.removeAllViews()
                bindAllStats(SeriesStats(0f, 0f, 0f, 0f, 0f), Color.GRAY, activeMetric)
            }
        } else {
            // With several metrics shown together, the title is the generic trends text and the
            // unit is blank, because the units differ.
            b.tvChartTitle.text = if (activeMetrics.size == 1) Strings.t(activeMetric.translationKey) else Strings.t("trends")
            b.tvChartUnit.text = if (activeMetrics.size == 1) activeMetric.unit else ""
            b.lineChart.setData(seriesList, labels)

            // Finds the primary metric's series by its translated label; it is missing when the
            // primary metric has no values on any day.
            val targetSeries = seriesList.find { it.label == Strings.t(activeMetric.translationKey) }
            if (targetSeries != null && targetSeries.values.isNotEmpty()) {
                val stats = calculateStats(targetSeries.values.filterNotNull())
                buildStatSelectorTabs(metricColor, stats, activeMetric)
                bindAllStats(stats, metricColor, activeMetric)
                selectedStatType?.let { type ->
                    val (refValue, refLabel) = when (type) {
                        StatType.MIN -> stats.min to Strings.t("statMin")
                        StatType.MEAN -> stats.mean to Strings.t("statMean")
                        // For SD the line is drawn at mean plus one SD; with mean 5 and SD 2, it
                        // sits at 7.
                        StatType.SD -> (stats.mean + stats.sd) to "MEAN + SD"
                        StatType.MEDIAN -> stats.median to Strings.t("statMedian")
                        StatType.MAX -> stats.max to Strings.t("statMax")
                    }
                    b.lineChart.setReferenceLine(LineChartView.ReferenceLine(refValue, refLabel, metricColor))
                } ?: b.lineChart.setReferenceLine(null)
            } else {
                b.lineChart.setReferenceLine(null)
                b.statSelectorTabs.removeAllViews()
                bindAllStats(SeriesStats(0f, 0f, 0f, 0f, 0f), Color.GRAY, activeMetric)
            }
        }

        // Day list (newest first)
        b.listReadings.removeAllViews()
        val inflater = LayoutInflater.from(requireContext())

        // asReversed walks the ascending list backwards, so the newest day comes first.
        for (avg in days.asReversed()) {
            val rowBinding = ItemHistoryRowBinding.inflate(inflater, b.listReadings, false)
            rowBinding.tvTime.text = avg.fullDisplayDate
            val v = activeMetric.valueOf(avg.reading)
            // Shows the primary metric's daily average with its unit, or a dash when that day has
            // no value for it.
            rowBinding.tvValue.text = if (v != null) "${formatValue(activeMetric, v)} ${activeMetric.unit}".trim() else "—"
            rowBinding.tvValue.setTextColor(if (v != null) metricColor else ContextCompat.getColor(requireContext(), R.color.muted_foreground))
            b.listReadings.addView(rowBinding.root)
        }
    }

    private fun bindAllStats(stats: SeriesStats, color: Int, metric: MetricKey) {
        val b = _binding ?: return
        // Clicking a box selects its statistic, or clears it if already selected, then re-renders
        // so the chips, the line and the highlight update.
        bindStatBox(b.statMin, Strings.t("statMin"), formatValue(metric, stats.min.toDouble()), color, selectedStatType == StatType.MIN) { selectedStatType = if (selectedStatType == StatType.MIN) null else StatType.MIN; render() }
        bindStatBox(b.statMean, Strings.t("statMean"), formatValue(metric, stats.mean.toDouble()), color, selectedStatType == StatType.MEAN) { selectedStatType = if (selectedStatType == StatType.MEAN) null else StatType.MEAN; render() }
        bindStatBox(b.statSd, Strings.t("statSd"), "%.1f".format(Locale.getDefault(), stats.sd), color, selectedStatType == StatType.SD) { selectedStatType = if (selectedStatType == StatType.SD) null else StatType.SD; render() }
        bindStatBox(b.statMedian, Strings.t("statMedian"), formatValue(metric, stats.median.toDouble()), color, selectedStatType == StatType.MEDIAN) { selectedStatType = if (selectedStatType == StatType.MEDIAN) null else StatType.MEDIAN; render() }
        bindStatBox(b.statMax, Strings.t("statMax"), formatValue(metric, stats.max.toDouble()), color, selectedStatType == StatType.MAX) { selectedStatType = if (selectedStatType == StatType.MAX) null else StatType.MAX; render() }
    }

    /**
     * Only the value text takes the series colour when selected; the click handler is replaced on
     * each bind, so only the newest one applies.
     */
    private fun bindStatBox(box: ItemStatBoxBinding, label: String, value: String, color: Int, isSelected: Boolean, onClick: () -> Unit) {
        box.label.text = label
        box.value.text = value
        box.value.setTextColor(if (isSelected) color else ContextCompat.getColor(requireContext(), R.color.foreground))
        box.root.setOnClickListener { onClick() }
    }
}
