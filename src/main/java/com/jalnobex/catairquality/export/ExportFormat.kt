package com.jalnobex.catairquality.export

/** Supported file formats for [ExportHelper.export]. */
enum class ExportFormat(val extension: String, val mime: String) {
    /**
     * extension names the file; mime becomes the share intent's type.
     */
    CSV("csv", "text/csv"),
    JSON("json", "application/json"),
}
