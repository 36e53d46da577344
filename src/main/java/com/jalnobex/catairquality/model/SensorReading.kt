/*
 * Carries one sensor reading and converts it to and from a JSONObject. Each absent field is
 * written as JSON null and read back as Kotlin null, so a round trip keeps missing values distinct
 * from zero.
 */
package com.jalnobex.catairquality.model

import org.json.JSONException
import org.json.JSONObject

/**
 * One sensor reading. `timestamp` & `iaq` are integers; a field is null whenever it is absent.
 * Geolocation fields default to null.
 */
data class SensorReading(
    val timestamp: Long,
    val temperature: Double?,
    val humidity: Double?,
    val pressure: Double?,
    val voc: Double?,
    val iaq: Int?,
    val latitude: Double? = null,
    val longitude: Double? = null,
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("timestamp", timestamp)
        // Passing a Kotlin null to JSONObject.put would remove the key, so JSONObject.NULL is used
        // to keep the key present; fromJson's isNull treats both cases alike.
        put("temperature", temperature ?: JSONObject.NULL)
        put("humidity", humidity ?: JSONObject.NULL)
        put("pressure", pressure ?: JSONObject.NULL)
        put("voc", voc ?: JSONObject.NULL)
        put("iaq", iaq ?: JSONObject.NULL)
        put("latitude", latitude ?: JSONObject.NULL)
        put("longitude", longitude ?: JSONObject.NULL)
    }

    companion object {
        /**
         * getLong and getDouble throw when timestamp is missing or a value cannot be coerced,
         * while a missing optional key simply reads as null through isNull.
         */
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): SensorReading = SensorReading(
            timestamp = json.getLong("timestamp"),
            temperature = if (json.isNull("temperature")) null else json.getDouble("temperature"),
            humidity = if (json.isNull("humidity")) null else json.getDouble("humidity"),
            pressure = if (json.isNull("pressure")) null else json.getDouble("pressure"),
            voc = if (json.isNull("voc")) null else json.getDouble("voc"),
            iaq = if (json.isNull("iaq")) null else json.getInt("iaq"),
            latitude = if (json.isNull("latitude")) null else json.getDouble("latitude"),
            longitude = if (json.isNull("longitude")) null else json.getDouble("longitude"),
        )
    }
}
