/*
 * Lists the six supported languages; lookups by code or by device locale fall back to English when
 * nothing matches.
 */
package com.jalnobex.catairquality.i18n

import java.util.Locale

enum class Language(val code: String, val nativeLabel: String) {
    EN("en", "English"),
    DE("de", "Deutsch"),
    FR("fr", "Français"),
    ES("es", "Español"),
    HI("hi", "हिन्दी"),
    ZH("zh", "中文");

    companion object {
        fun fromCode(code: String): Language = values().firstOrNull { it.code == code } ?: EN

        fun fromDevice(): Language {
            // Only the language subtag is compared, so any regional German locale still selects
            // DE.
            val device = Locale.getDefault().language.lowercase(Locale.ROOT)
            return values().firstOrNull { it.code == device } ?: EN
        }
    }
}
