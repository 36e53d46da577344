package com.jalnobex.catairquality.model

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.jalnobex.catairquality.R

/**
 * The set of graphed metrics, each with its translation key, unit, color and icon.
 */
enum class MetricKey(
    val translationKey: String,
    val unit: String,
    @ColorRes val colorRes: Int,
    @DrawableRes val iconRes: Int,
) {
    /**
     * IAQ carries an empty unit string, unlike the other metrics.
     */
    IAQ("airQuality", "", R.color.metric_iaq, R.drawable.ic_leaf),
    TEMPERATURE("temperature", "°C", R.color.metric_temperature, R.drawable.ic_thermometer),
    HUMIDITY("humidity", "%", R.color.metric_humidity, R.drawable.ic_water_drop),
    PRESSURE("pressure", "hPa", R.color.metric_pressure, R.drawable.ic_gauge),
    VOC("voc", "ppb", R.color.metric_voc, R.drawable.ic_flask);

    /** The value this reading carries for the metric, or null if it isn't present. */
    fun valueOf(reading: SensorReading): Double? = when (this) {
        // iaq is stored as Int, so it is widened to Double to plot on the same axis type; a null
        // stays null.
        IAQ -> reading.iaq?.toDouble()
        TEMPERATURE -> reading.temperature
        HUMIDITY -> reading.humidity
        PRESSURE -> reading.pressure
        VOC -> reading.voc
    }
}
