/*
 * Turns sensor readings into CSV or JSON text and hands the result to other apps through the
 * Android share sheet. It can also read CSV text back into readings when restoring from backups.
 * On export, the content is built first and a filename is chosen. The file is then written under
 * the cache directory, exposed as a content URI and sent through a chooser. On restore,
 * loadBackupReadings feeds each backup file to parseCsv, which uses parseIsoTimestamp as a
 * timestamp fallback. The column names in CSV_HEADER are the same names parseCsv looks up, so an
 * exported CSV can be restored.
 */
package com.jalnobex.catairquality.export

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import com.jalnobex.catairquality.i18n.Strings
import com.jalnobex.catairquality.model.SensorReading
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

/**
 * Serialise a list of [SensorReading] to CSV or JSON and launch the
 * native Android share sheet via [FileProvider].
 */
object ExportHelper {

    /**
     * Column order must match the append order in buildCsv, and parseCsv matches these exact
     * lowercase names, so renaming a column breaks restore.
     */
    private const val CSV_HEADER =
        "timestamp_iso,timestamp_ms,iaq,temperature_c,humidity_pct," +
        "pressure_hpa,voc_ppb"

    // ---- Formatting helpers -----------------------------------------------

    private fun isoFormat(ts: Long): String {
        // A new formatter is built on each call and pinned to UTC with a literal Z, so a timestamp
        // of 0 formats as 1970-01-01T00:00:00Z.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(Date(ts))
    }

    private fun csvField(v: Double?): String =
        if (v == null) "" else v.toString()

    private fun csvField(v: Int?): String =
        if (v == null) "" else v.toString()

    // ---- Builders ---------------------------------------------------------

    fun buildCsv(readings: List<SensorReading>, note: String? = null): String = buildString {
        // The note is written as a line starting with '#', which parseCsv skips. Newlines are
        // flattened so the note cannot spill onto a second line.
        if (!note.isNullOrBlank()) {
            append("# ").append(Strings.t("noteLabel")).append(": ").append(note.replace("\n", " ")).append('\n')
        }
        // The header gains the GPS columns only if at least one reading has a latitude.
        val hasGps = readings.any { it.latitude != null }
        append(CSV_HEADER)
        if (hasGps) append(",latitude,longitude")
        append('\n')
        for (r in readings) {
            append(isoFormat(r.timestamp)).append(',')
            append(r.timestamp).append(',')
            append(csvField(r.iaq)).append(',')
            append(csvField(r.temperature)).append(',')
            append(csvField(r.humidity)).append(',')
            append(csvField(r.pressure)).append(',')
            append(csvField(r.voc))
            // Rows without a position end after voc, so they have fewer fields than a GPS header.
            // parseCsv's index bounds check turns the missing fields into nulls.
            if (r.latitude != null || r.longitude != null) {
                append(',')
                append(csvField(r.latitude)).append(',')
                append(csvField(r.longitude))
            }
            append('\n')
        }
    }

    /**
     * Produces an object with a meta block and a readings array, and toString(2) indents it by two
     * spaces. The count field always equals readings.size.
     */
    private fun buildJson(readings: List<SensorReading>, note: String?): String {
        val meta = JSONObject().apply {
            put("device", "Caterpillar S61")
            put("sensor", "Bosch BME680")
            put("exported_at", isoFormat(System.currentTimeMillis()))
            put("count", readings.size)
            if (!note.isNullOrBlank()) put("note", note)
        }
        val arr = JSONArray().apply {
            // Each element is whatever that reading's own toJson returns.
            readings.forEach { put(it.toJson()) }
        }
        return JSONObject().apply {
            put("meta", meta)
            put("readings", arr)
        }.toString(2)
    }

    // ---- Filename ---------------------------------------------------------

    private fun buildFilename(format: ExportFormat): String {
        // Uses the device's default time zone at minute precision, so two exports of the same
        // format within one minute share a name and the second overwrites the first.
        val sd = SimpleDateFormat("yyyyMMdd_HHmm", Locale.US)
        return "cat_s61_air_${sd.format(Date())}.${format.extension}"
    }

    // ---- Export -----------------------------------------------------------

    /**
     * Export [readings] as a shareable file.
     *
     * Writes content to `<cache>/exports/<filename>`, wraps it in a
     * content:// URI via [FileProvider], and fires an ACTION_SEND intent.
     */
    fun export(context: Context, readings: List<SensorReading>, format: ExportFormat, note: String? = null) {
        // An empty list returns silently, with no file, share sheet or toast.
        if (readings.isEmpty()) return

        val content = if (format == ExportFormat.CSV) {
            buildCsv(readings, note)
        } else {
            buildJson(readings, note)
        }

        val filename = buildFilename(format)

        // Any failure below is caught and shown as a long toast: the exception message if it has
        // one, otherwise the noShareApp text.
        try {
            // The result of mkdirs is ignored; if the directory is missing, writeText throws and
            // the catch handles it.
            val exportDir = File(context.cacheDir, "exports").apply { mkdirs() }
            val file = File(exportDir, filename).apply {
                writeText(content)
            }

            // The authority must equal the one the FileProvider is registered under, otherwise
            // getUriForFile throws IllegalArgumentException.
            val uri: Uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file,
            )

            val intent = Intent(Intent.ACTION_SEND).apply {
                type = format.mime
                putExtra(Intent.EXTRA_STREAM, uri)
                // Lets the receiving app open the content URI without its own storage permission.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            val chooser = Intent.createChooser(intent, Strings.t("shareChooser")).apply {
                // Required when context is not an Activity, because starting an activity from a
                // non-activity context needs a new task.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // With no app to take the file, the catch below shows noShareApp.
            intent.resolveActivity(context.packageManager) ?: throw ActivityNotFoundException()
            context.startActivity(chooser)
        } catch (e: Exception) {
            // Show a toast so the user knows something went wrong.
            Toast.makeText(context, e.message ?: Strings.t("noShareApp"), Toast.LENGTH_LONG).show()
        }
    }
    // ---- CSV parsing (for backup restore) ---------------------------------

    /**
     * Parse CSV text into a list of [SensorReading]. The first non-empty,
     * non-comment line containing a timestamp column is treated as the
     * header; column names are matched by their position in the header
     * (case-insensitive, trimmed). Lines starting with `#` are skipped as
     * comments.
     */
    fun parseCsv(csvText: String): List<SensorReading> {
        val result = mutableListOf<SensorReading>()
        var headerMap: Map<String, Int>? = null

        for (line in csvText.lines()) {
            val trimmed = line.trim()
            if (trimmed.isEmpty() || trimmed.startsWith("#")) continue
            // Fields are split on every comma with no quote handling, so a value containing a
            // comma shifts all later columns.
            val cols = trimmed.split(",")
            // The first non-comment line is taken as the header candidate. If it has neither
            // timestamp column, it is discarded and the next line is tried instead.
            if (headerMap == null) {
                // Build column-name -> index map from header
                headerMap = cols.mapIndexed { i, name ->
                    name.trim().lowercase(Locale.US) to i
                }.toMap()
                // Must at least contain timestamp
                if (!headerMap.containsKey("timestamp_ms") &&
                    !headerMap.containsKey("timestamp_iso")
                ) {
                    headerMap = null // not a valid CSV header
                    continue
                }
                continue
            }

            // When timestamp_ms exists it is always used, even if ISO is present. For example, a
            // row with "abc" in that column yields 0 and is skipped rather than falling back to
            // the ISO column.
            val tsIdx = headerMap["timestamp_ms"]
            val isoIdx = headerMap["timestamp_iso"]
            val ts = if (tsIdx != null && tsIdx < cols.size) {
                cols[tsIdx].trim().toLongOrNull() ?: 0L
            } else if (isoIdx != null && isoIdx < cols.size) {
                parseIsoTimestamp(cols[isoIdx].trim())
            } else 0L
            // Rows whose timestamp is zero, missing or unparseable are dropped.
            if (ts == 0L) continue

            // These helpers return null both for a column absent from the header and for a row too
            // short to reach it.
            fun col(name: String): String? {
                val idx = headerMap?.get(name) ?: return null
                return if (idx < cols.size) cols[idx].trim() else null
            }
            fun colInt(name: String): Int? {
                val v = col(name) ?: return null
                return v.toIntOrNull()
            }
            fun colDouble(name: String): Double? {
                val v = col(name) ?: return null
                return v.toDoubleOrNull()
            }

            // Each value tries the exported column name first, then a short alternative. For
            // example, an empty temperature_c falls back to a temperature column if one exists.
            result.add(
                SensorReading(
                    timestamp = ts,
                    temperature = colDouble("temperature_c") ?: colDouble("temperature"),
                    humidity = colDouble("humidity_pct") ?: colDouble("humidity"),
                    pressure = colDouble("pressure_hpa") ?: colDouble("pressure"),
                    voc = colDouble("voc_ppb") ?: colDouble("voc"),
                    iaq = colInt("iaq"),
                    latitude = colDouble("latitude"),
                    longitude = colDouble("longitude"),
                )
            )
        }
        return result
    }

    /**
     * Accepts only the exact pattern that isoFormat writes; any failure yields 0, which makes
     * parseCsv drop the row.
     */
    private fun parseIsoTimestamp(isoStr: String): Long {
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            sdf.parse(isoStr)?.time ?: 0L
        } catch (_: Exception) {
            0L
        }
    }

    /**
     * Load and parse all backup CSV files from the app's backup directory.
     * Returns the combined list of readings across all files.
     */
    fun loadBackupReadings(context: Context): List<SensorReading> {
        val result = mutableListOf<SensorReading>()
        val backupDir = File(context.getExternalFilesDir(null), "Backups")
        if (!backupDir.exists() || !backupDir.isDirectory) return result

        // listFiles returns null on an I/O error, which here gives an empty result.
        val files = backupDir.listFiles { _, name ->
            name.endsWith(".csv", ignoreCase = true)
        } ?: return result

        // Readings from all files are concatenated in listFiles order, with no sorting or
        // duplicate removal.
        for (file in files) {
            try {
                // A read or parse exception skips that whole file, but readings already added from
                // earlier files are kept.
                val text = file.readText()
                result.addAll(parseCsv(text))
            } catch (_: Exception) {
                // skip unreadable files
            }
        }
        return result
    }
}
