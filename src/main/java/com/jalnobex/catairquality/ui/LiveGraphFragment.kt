/*
 * Shows the sensor history as a multi-metric line chart with summary statistics, an optional
 * reference line and a list of recent readings, and offers CSV or JSON export with a note. The
 * fragment listens to SensorRepository only between onStart and onStop. Every history update, chip
 * toggle, long press or stat tap ends in render, which rebuilds the chart, stat chips, stat boxes
 * and reading rows from SensorRepository.history. activeMetrics and selectedStatType are the
 * shared state, and the first active metric is the primary one whose stats, reference line and row
 * values are shown.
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
import java.util.Locale
import kotlin.math.roundToInt
import kotlin.math.sqrt

class LiveGraphFragment : Fragment(), SensorRepository.Listener {

    private var _binding: FragmentHistoryBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView; the helpers read _binding
     * themselves so they can return quietly instead.
     */
    private val binding get() = _binding!!

    /**
     * Entry order sets the order of the stat selector chips, and translationKey supplies their
     * label text.
     */
    enum class StatType(val translationKey: String) {
        MIN("statMin"), MEAN("statMean"), SD("statSd"), MEDIAN("statMedian"), MAX("statMax")
    }

    /**
     * Null means no stat is selected and no reference line is drawn; the screen starts with the
     * mean line.
     */
    private var selectedStatType: StatType? = StatType.MEAN
    /**
     * Index 0 is the primary metric. The chip listener never lets this list become empty, and
     * render relies on that when it calls first().
     */
    private var activeMetrics = mutableListOf(MetricKey.IAQ)
    /**
     * One chip is built per entry, in this order.
     */
    private val metrics = listOf(
        MetricKey.IAQ, MetricKey.TEMPERATURE, MetricKey.HUMIDITY, MetricKey.PRESSURE, MetricKey.VOC
    )

    /**
     * An all-zero instance stands in wherever there is no usable data for the primary metric.
     */
    data class SeriesStats(
        val min: Float,
        val mean: Float,
        val sd: Float,
        val median: Float,
        val max: Float
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentHistoryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.tvTitle.text = Strings.t("timeline")
        binding.tvEmptyTitle.text = Strings.t("noData")
        binding.tvEmptyHint.text = Strings.t("startHint")
        binding.tvLatestTitle.text = Strings.t("latest")

        binding.btnExportCsv.text = Strings.t("exportCsv")
        binding.btnExportJson.text = Strings.t("exportJson")

        // Both buttons export the full history, not just the 120 points drawn. Cancelling the
        // dialog still exports, with a null note.
        binding.btnExportCsv.setOnClickListener {
            showExportNoteDialog { note ->
                ExportHelper.export(requireContext(), SensorRepository.history, ExportFormat.CSV, note)
            }
        }
        binding.btnExportJson.setOnClickListener {
            showExportNoteDialog { note ->
                ExportHelper.export(requireContext(), SensorRepository.history, ExportFormat.JSON, note)
            }
        }

        buildMetricTabs()
        render(SensorRepository.history)
    }

    /**
     * Calls onConfirm with the typed text, possibly empty, on OK, and with null on Cancel.
     * Dismissing the dialog any other way calls neither.
     */
    private fun showExportNoteDialog(onConfirm: (String?) -> Unit) {
        val input = EditText(requireContext()).apply {
            hint = Strings.t("exportNoteHint")
        }
        val container = FrameLayout(requireContext()).apply {
            // Converts 16dp to pixels; at density 2.0 this gives 32px left and right padding and
            // 16px on top.
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding / 2, padding, 0)
            addView(input)
        }
        AlertDialog.Builder(requireContext())
            .setTitle(Strings.t("exportNoteTitle"))
            .setView(container)
            .setPositiveButton(Strings.t("ok")) { _, _ ->
                onConfirm(input.text.toString())
            }
            .setNegativeButton(Strings.t("cancel")) { _, _ ->
                onConfirm(null)
            }
            .show()
    }

    override fun onStart() {
        super.onStart()
        // Registration is tied to the started state, so history updates that arrive while stopped
        // are not rendered.
        SensorRepository.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        SensorRepository.removeListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, render and the builders see a null binding and do nothing.
        _binding = null
    }

    override fun onCurrentUpdated(reading: SensorReading) {}

    /**
     * Only history changes redraw; the other two callbacks are ignored.
     */
    override fun onHistoryUpdated(history: List<SensorReading>) = render(history)

    override fun onRecordingStateChanged(recording: Boolean) {}

    /**
     * Uses population variance, dividing by n rather than n-1. For 2,4,4,4,5,5,7,9 the mean is 5,
     * the squared deviations sum to 32, so SD = sqrt(32/8) = 2, and the median is (4+5)/2 = 4.5.
     */
    private fun calculateStats(values: List<Float>): SeriesStats {
        if (values.isEmpty()) return SeriesStats(0f, 0f, 0f, 0f, 0f)
        val min = values.minOrNull() ?: 0f
        val max = values.maxOrNull() ?: 0f
        val mean = values.average().toFloat()
        // A single value has SD 0.
        val sd = if (values.size > 1) {
            val variance = values.sumOf { ((it - mean) * (it - mean)).toDouble() } / values.size
            sqrt(variance).toFloat()
        } else 0f
        // Sorts a copy for the median; the input list is left in its order.
        val sorted = values.sorted()
        // With 5 values, index 2 is the median. With 6 values, mid is 3, so indices 2 and 3 are
        // averaged.
        val median = if (sorted.size % 2 == 1) {
            sorted[sorted.size / 2]
        } else {
            val mid = sorted.size / 2
            (sorted[mid - 1] + sorted[mid]) / 2f
        }
        return SeriesStats(min, mean, sd, median, max)
    }

    private fun buildMetricTabs() {
        // Clears and rebuilds every metric chip from activeMetrics.
        val binding = _binding ?: return
        binding.metricTabs.removeAllViews()
        metrics.forEach { key ->
            val metricColor = ContextCompat.getColor(requireContext(), key.colorRes)
            Chip(requireContext()).apply {
                text = Strings.t(key.translationKey)
                isCheckable = true
                isChecked = activeMetrics.contains(key)
                setChipIconResource(key.iconRes)
                chipIconTint = ColorStateList.valueOf(metricColor)

                // ColorStateList takes the first matching state, so checked chips get the tinted
                // fill and all others stay transparent.
                val states = arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf(-android.R.attr.state_checked)
                )
                // An alpha of 40 out of 255 gives roughly a 16% tint of the metric color.
                val fillColors = intArrayOf(withAlpha(metricColor, 40), Color.TRANSPARENT)
                chipBackgroundColor = ColorStateList(states, fillColors)

                // The stroke is a single color, not a state list, so the listener below must reset
                // it whenever the checked state changes.
                chipStrokeColor = ColorStateList.valueOf(
                    if (isChecked) metricColor else ContextCompat.getColor(context, R.color.border)
                )

                // The lambda's isChecked is the new state and shadows the chip property.
                setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        if (!activeMetrics.contains(key)) activeMetrics.add(key)
                    } else {
                        // At least one metric always stays selected
                        if (activeMetrics.size <= 1) {
                            this.isChecked = true
                            return@setOnCheckedChangeListener
                        }
                        activeMetrics.remove(key)
                    }
                    chipStrokeColor = ColorStateList.valueOf(
                        if (isChecked) metricColor else ContextCompat.getColor(context, R.color.border)
                    )
                    render(SensorRepository.history)
                }

                // Long press makes this metric the primary one
                setOnLongClickListener {
                    it.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                    activeMetrics.remove(key)
                    activeMetrics.add(0, key)
                    this.isChecked = true
                    render(SensorRepository.history)
                    true
                }
            }.also { binding.metricTabs.addView(it) }
        }
    }

    /**
     * Builds one chip per StatType, each showing the stat's value for the primary metric, with the
     * selected stat checked.
     */
    private fun buildStatSelectorTabs(metricColor: Int, stats: SeriesStats, key: MetricKey) {
        val binding = _binding ?: return
        binding.statSelectorTabs.removeAllViews()
        StatType.entries.forEach { stat ->
            val value = when (stat) {
                StatType.MIN -> stats.min
                StatType.MEAN -> stats.mean
                StatType.SD -> stats.sd
                StatType.MEDIAN -> stats.median
                StatType.MAX -> stats.max
            }
            // SD always gets one decimal. Other values follow the metric's format, so an IAQ mean
            // of 87.6 shows as 88.
            val displayValue = if (stat == StatType.SD) String.format(Locale.getDefault(), "%.1f", value) else formatValue(key, value.toDouble())
            val label = Strings.t(stat.translationKey) + ": " + displayValue

            Chip(requireContext()).apply {
                text = label
                isCheckable = true
                isChecked = selectedStatType == stat

                val states = arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf(-android.R.attr.state_checked)
                )
                val fillColors = intArrayOf(withAlpha(metricColor, 50), Color.TRANSPARENT)
                chipBackgroundColor = ColorStateList(states, fillColors)
                chipStrokeColor = ColorStateList.valueOf(
                    if (isChecked) metricColor else ContextCompat.getColor(context, R.color.border)
                )

                // A Chip toggles its checked state before the click listener runs, so tapping the
                // selected chip clears the selection. The render call then rebuilds all chips, so
                // only one stays checked.
                setOnClickListener {
                    selectedStatType = if (isChecked) stat else null
                    render(SensorRepository.history)
                }
            }.also { binding.statSelectorTabs.addView(it) }
        }
    }

    /**
     * Keeps the RGB channels and replaces only the alpha.
     */
    private fun withAlpha(color: Int, alpha: Int) = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))

    /**
     * Creates a new formatter on each call and prints 24-hour hours and minutes in the default
     * time zone.
     */
    private fun formatTime(ts: Long): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(ts))

    /**
     * IAQ and VOC are shown as whole numbers. Other metrics get one decimal, so 21.46 becomes
     * 21.5, or 21,5 in locales that use a decimal comma.
     */
    private fun formatValue(metric: MetricKey, v: Double): String = when (metric) {
        MetricKey.IAQ, MetricKey.VOC -> v.roundToInt().toString()
        else -> "%.1f".format(Locale.getDefault(), v)
    }

    private fun render(history: List<SensorReading>) {
        val b = _binding ?: return
        val n = history.size
        b.tvCount.text = "$n " + Strings.t("points")

        // With fewer than two readings there is nothing to draw. The point count is still updated
        // above.
        if (n < 2) {
            b.emptyState.visibility = View.VISIBLE
            b.dataContent.visibility = View.GONE
            return
        }

        b.emptyState.visibility = View.GONE
        b.dataContent.visibility = View.VISIBLE

        // The chart window is the last 120 readings. Labels and series values share its indices,
        // and null values are kept so gaps stay aligned with the time labels.
        val sampled = history.takeLast(120)
        val series = activeMetrics.mapNotNull { key ->
            val color = ContextCompat.getColor(requireContext(), key.colorRes)
            val values = sampled.map { reading -> key.valueOf(reading)?.toFloat() }
            // A metric with fewer than two non-null values in the window is dropped from the
            // chart.
            if (values.count { it != null } >= 2) LineChartView.Series(values, color, key.unit, Strings.t(key.translationKey)) else null
        }
        val labels = sampled.map { formatTime(it.timestamp) }

        // Reached when no active metric has plottable data; the chart, stats and list are cleared.
        if (series.isEmpty()) {
            b.tvChartTitle.text = ""
            b.tvChartUnit.text = ""
            b.lineChart.setEmptyText(Strings.t("sensorUnavailable"))
            b.lineChart.setData(emptyList(), emptyList())
            b.lineChart.setReferenceLine(null)
            b.statSelectorTabs.removeAllViews()
            bindAllStats(SeriesStats(0f, 0f, 0f, 0f, 0f), Color.GRAY, activeMetrics.first())
            b.listReadings.removeAllViews()
            return
        }

        val primaryKey = activeMetrics.first()
        val primaryColor = ContextCompat.getColor(requireContext(), primaryKey.colorRes)
        // A single metric gets its own name and unit; several metrics share a generic title with
        // no unit.
        b.tvChartTitle.text = if (activeMetrics.size == 1) Strings.t(primaryKey.translationKey) else Strings.t("trends")
        b.tvChartUnit.text = if (activeMetrics.size == 1) primaryKey.unit else ""
        
        b.lineChart.setData(series, labels)

        // The primary series is found by its translated label. If the primary metric was dropped
        // above, s is null and the stats are cleared even though other series are still plotted.
        val s = series.find { it.label == Strings.t(primaryKey.translationKey) }
        if (s != null && s.values.isNotEmpty()) {
            // Stats cover only the non-null values in the 120-point window.
            val stats = calculateStats(s.values.filterNotNull())
            buildStatSelectorTabs(primaryColor, stats, primaryKey)

            bindAllStats(stats, primaryColor, primaryKey)

            selectedStatType?.let { type ->
                val (value, label) = when (type) {
                    StatType.MIN -> Pair(stats.min, Strings.t("statMin"))
                    StatType.MEAN -> Pair(stats.mean, Strings.t("statMean"))
                    // The SD line is drawn at mean plus SD, so a mean of 50 and an SD of 8 give a
                    // line at 58, with a fixed label.
                    StatType.SD -> Pair(stats.mean + stats.sd, "MEAN + SD")
                    StatType.MEDIAN -> Pair(stats.median, Strings.t("statMedian"))
                    StatType.MAX -> Pair(stats.max, Strings.t("statMax"))
                }
                b.lineChart.setReferenceLine(LineChartView.ReferenceLine(value, label, primaryColor))
            } ?: b.lineChart.setReferenceLine(null)
        } else {
            b.lineChart.setReferenceLine(null)
            b.statSelectorTabs.removeAllViews()
            bindAllStats(SeriesStats(0f, 0f, 0f, 0f, 0f), Color.GRAY, primaryKey)
        }

        b.listReadings.removeAllViews()
        // Takes the 20 newest readings from the full history, newest first, each showing the
        // primary metric or a dash.
        val recent = history.asReversed().take(20)
        val inflater = LayoutInflater.from(requireContext())
        recent.forEach { reading ->
            val row = ItemHistoryRowBinding.inflate(inflater, b.listReadings, false)
            row.tvTime.text = formatTime(reading.timestamp)

            val value = primaryKey.valueOf(reading)
            // trim drops the trailing space when the unit is empty.
            row.tvValue.text = if (value != null) "${formatValue(primaryKey, value)} ${primaryKey.unit}".trim() else "—"
            row.tvValue.setTextColor(if (value != null) primaryColor else ContextCompat.getColor(requireContext(), R.color.muted_foreground))
            b.listReadings.addView(row.root)
        }
    }

    /**
     * Fills the five stat boxes. The selected one is colored with the given color, and tapping a
     * box selects that stat, or clears it if it was already selected, then re-renders.
     */
    private fun bindAllStats(stats: SeriesStats, color: Int, metric: MetricKey) {
        val b = _binding ?: return
        // labelKey receives already translated text and is shown as is.
        fun bind(binding: ItemStatBoxBinding, labelKey: String, value: String, isSelected: Boolean, action: () -> Unit) {
            binding.label.text = labelKey
            binding.value.text = value
            binding.value.setTextColor(if (isSelected) color else ContextCompat.getColor(requireContext(), R.color.foreground))
            binding.root.setOnClickListener { action() }
        }

        bind(b.statMin, Strings.t("statMin"), formatValue(metric, stats.min.toDouble()), selectedStatType == StatType.MIN) {
            selectedStatType = if (selectedStatType == StatType.MIN) null else StatType.MIN
            render(SensorRepository.history)
        }
        bind(b.statMean, Strings.t("statMean"), formatValue(metric, stats.mean.toDouble()), selectedStatType == StatType.MEAN) {
            selectedStatType = if (selectedStatType == StatType.MEAN) null else StatType.MEAN
            render(SensorRepository.history)
        }
        bind(b.statSd, Strings.t("statSd"), "%.1f".format(Locale.getDefault(), stats.sd), selectedStatType == StatType.SD) {
            selectedStatType = if (selectedStatType == StatType.SD) null else StatType.SD
            render(SensorRepository.history)
        }
        bind(b.statMedian, Strings.t("statMedian"), formatValue(metric, stats.median.toDouble()), selectedStatType == StatType.MEDIAN) {
            selectedStatType = if (selectedStatType == StatType.MEDIAN) null else StatType.MEDIAN
            render(SensorRepository.history)
        }
        bind(b.statMax, Strings.t("statMax"), formatValue(metric, stats.max.toDouble()), selectedStatType == StatType.MAX) {
            selectedStatType = if (selectedStatType == StatType.MAX) null else StatType.MAX
            render(SensorRepository.history)
        }
    }
}
