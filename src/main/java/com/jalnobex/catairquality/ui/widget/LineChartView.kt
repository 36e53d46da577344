/*
 * Draws line series into a padded plot box and puts point i of a series at the i-th x slot, so
 * series of equal length line up with each other and with the labels below. The setters only store
 * their value and call invalidate(); onDraw rebuilds the whole picture from that stored state each
 * time. With no series only the empty text is drawn, centred. Paints and the path are made once
 * and reused on every draw, so their colour and alignment are set again before each use.
 */
package com.jalnobex.catairquality.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import com.jalnobex.catairquality.R
import kotlin.math.ceil
import kotlin.math.max

/**
 * A line chart of one or more series over shared x labels. Each series spans the whole width and
 * is scaled to its own range, so several metrics with different units all stay visible. The
 * reference line is drawn dashed on the first (primary) series' scale.
 */
class LineChartView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /** values line up with the labels; null marks a point with no value, which the line skips. */
    class Series(val values: List<Float?>, val color: Int, val unit: String, val label: String)

    /**
     * value is in the primary series' units; label is drawn right-aligned just above the dashed
     * line.
     */
    class ReferenceLine(val value: Float, val label: String, val color: Int)

    /**
     * Drawn in list order, so later series paint over earlier ones; index 0 is the primary that
     * the reference line is scaled to.
     */
    private var series: List<Series> = emptyList()
    private var labels: List<String> = emptyList()
    private var emptyText = ""
    private var referenceLine: ReferenceLine? = null

    /**
     * Turns dp into pixels: at density 2 the 2 dp line stroke is 4 px wide.
     */
    private val density = resources.displayMetrics.density
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
        strokeJoin = Paint.Join.ROUND
    }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private val referencePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 1.5f * density
        pathEffect = DashPathEffect(floatArrayOf(6 * density, 4 * density), 0f)
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // Given in sp, so the label size follows the user's font scale.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11f, resources.displayMetrics)
        color = ContextCompat.getColor(context, R.color.muted_foreground)
    }
    /**
     * Copies textPaint's size and colour; right alignment makes the reference label end at the
     * plot's right edge.
     */
    private val referenceTextPaint = Paint(textPaint).apply { textAlign = Paint.Align.RIGHT }

    fun setData(series: List<Series>, labels: List<String>) {
        this.series = series
        this.labels = labels
        invalidate()
    }

    fun setEmptyText(text: String) {
        emptyText = text
        invalidate()
    }

    fun setReferenceLine(line: ReferenceLine?) {
        referenceLine = line
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Only an empty series list takes this path; the centred alignment set here is changed
        // again before the x labels are drawn.
        if (series.isEmpty()) {
            textPaint.textAlign = Paint.Align.CENTER
            canvas.drawText(emptyText, width / 2f, height / 2f, textPaint)
            return
        }
        // Plot box: 4 dp in from each side, 16 dp of headroom at the top for the reference label,
        // and room at the bottom for one line of label text plus 8 dp.
        val left = paddingLeft + 4 * density
        val right = width - paddingRight - 4 * density
        val top = paddingTop + 16 * density
        val bottom = height - paddingBottom - textPaint.textSize - 8 * density

        series.forEachIndexed { index, s ->
            val points = s.values.withIndex().mapNotNull { (i, v) -> v?.let { i to it } }
            // points keeps each value with its original index, so a null leaves an empty slot in x
            // rather than shifting later points left; min and max come only from the non-null
            // values.
            var min = points.minOf { it.second }
            var max = points.maxOf { it.second }
            val reference = referenceLine
            // Widening the primary range to include the reference keeps its line inside the plot:
            // values from 20 to 30 with a reference of 35 are scaled over 20 to 35.
            if (index == 0 && reference != null) {
                min = minOf(min, reference.value)
                max = maxOf(max, reference.value)
            }
            // A flat series would make max - min zero in y(); widening by 1 each way puts it
            // mid-height, so values all 5 scale over 4 to 6 and sit halfway up.
            if (max == min) {
                min -= 1f
                max += 1f
            }
            // min maps to bottom and max to top, since canvas y grows downward.
            fun y(v: Float) = bottom - (v - min) / (max - min) * (bottom - top)

            linePaint.color = s.color
            dotPaint.color = s.color
            // Slots count nulls too: 5 values across 300 px give a step of 75 px. The x labels use
            // labels.size, so they line up with the points only when a series has as many values
            // as there are labels.
            val step = if (s.values.size > 1) (right - left) / (s.values.size - 1) else 0f
            fun x(i: Int) = if (s.values.size > 1) left + i * step else (left + right) / 2
            // One non-null value cannot make a line, so it is shown as a 3 dp dot.
            if (points.size == 1) {
                canvas.drawCircle(x(points[0].first), y(points[0].second), 3 * density, dotPaint)
            } else {
                // The shared path still holds the previous series until it is reset.
                path.reset()
                // Only non-null points are joined, so across a gap the line runs straight from the
                // value before it to the value after.
                points.forEachIndexed { n, (i, v) ->
                    if (n == 0) path.moveTo(x(i), y(v)) else path.lineTo(x(i), y(v))
                }
                canvas.drawPath(path, linePaint)
            }

            // Drawn right after the primary series and before any later series, which can paint
            // over it.
            if (index == 0 && reference != null) {
                val ry = y(reference.value)
                referencePaint.color = reference.color
                canvas.drawLine(left, ry, right, ry, referencePaint)
                referenceTextPaint.color = reference.color
                // The label sits 4 dp above the line, its end at the right edge.
                canvas.drawText(reference.label, right, ry - 4 * density, referenceTextPaint)
            }
        }

        // As many x labels as fit, evenly thinned, the first and last aligned to the edges.
        if (labels.isEmpty()) return
        // Every label gets the width of the widest one plus 12 dp of spacing.
        val labelWidth = labels.maxOf { textPaint.measureText(it) } + 12 * density
        // At least one label is always drawn, even when the plot is narrower than one label.
        val fit = max(1, ((right - left) / labelWidth).toInt())
        // Keeps every nth label: 30 labels with room for 7 give every = ceil(30 / 7) = 5, so
        // indices 0, 5, 10, 15, 20 and 25 are drawn.
        val every = ceil(labels.size / fit.toFloat()).toInt()
        // Same spacing as the points of a series with labels.size values.
        val step = if (labels.size > 1) (right - left) / (labels.size - 1) else 0f
        // Labels sit 4 dp above the bottom padding, inside the space the plot box leaves free.
        val baseline = height - paddingBottom - 4 * density
        for (i in labels.indices step every) {
            // Index 0 starts at the left edge; the last label is right-aligned only when its index
            // falls on the stride, otherwise every drawn label after the first is centred.
            textPaint.textAlign = when (i) {
                0 -> Paint.Align.LEFT
                labels.lastIndex -> Paint.Align.RIGHT
                else -> Paint.Align.CENTER
            }
            canvas.drawText(labels[i], left + i * step, baseline, textPaint)
        }
    }
}
