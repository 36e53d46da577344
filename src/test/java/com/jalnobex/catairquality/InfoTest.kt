/*
 * Checks the info page against the device details and sensors that the test setup provides, and
 * checks how language codes and translations resolve. Each page case adds sensors or not, restarts
 * and launches through TestDevice, opens the info tab, and reads cards as label and value pairs
 * through rows(). The language case changes the default locale and restores it afterward, so later
 * tests keep the machine's own.
 */
package com.jalnobex.catairquality

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.jalnobex.catairquality.TestDevice.openTab
import com.jalnobex.catairquality.TestDevice.text
import com.jalnobex.catairquality.i18n.Language
import com.jalnobex.catairquality.i18n.Strings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale

/**
 * Runs on the Robolectric test runner, so the page's views and the started browser intent are
 * simulated.
 */
@RunWith(RobolectricTestRunner::class)
class InfoTest {

    /** The label and value of each row in a card (dividers between them are left out). */
    private fun View.rows(id: Int): List<Pair<String, String>> {
        val card = findViewById<ViewGroup>(id)
        // Rows are the card's ViewGroup children; dividers are plain views and drop out here.
        return (0 until card.childCount).map { card.getChildAt(it) }.filter { it is ViewGroup }
            .map { it.text(R.id.label) to it.text(R.id.value) }
    }

    @Test
    fun `info tab shows device, channels and sensor status, and opens the website`() {
        TestDevice.addSensors()
        TestDevice.restart()
        val info = TestDevice.launch().get().openTab(R.id.nav_info)

        assertEquals("Model" to "Caterpillar S61", info.rows(R.id.device_card).first())
        // The child count includes the dividers, so it is larger than the number of rows().
        assertEquals(7, info.findViewById<ViewGroup>(R.id.device_card).childCount)
        // The channels card is expected to show exactly five rows.
        assertEquals(5, info.rows(R.id.channels_card).size)
        assertEquals(listOf("Barometer" to "Available", "Ambient temperature sensor" to "Available",
            "Relative humidity sensor" to "Available", "Gas / VOC sensor" to "BME680 gas"), info.rows(R.id.sensor_status_card))
        assertEquals("Note: " + Strings.t("nativeNote"), info.text(R.id.tv_note))

        info.findViewById<View>(R.id.tv_website_link).performClick()
        // The link opens a browser through an ACTION_VIEW intent carrying the site address as its
        // data.
        val browser = shadowOf(info.context as Activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://developer.example", browser.dataString)
    }

    @Test
    fun `missing sensors show as not available`() {
        // Without addSensors, every one of the four status rows reads not available.
        TestDevice.restart()
        val info = TestDevice.launch().get().openTab(R.id.nav_info)
        assertEquals(List(4) { "Not available" }, info.rows(R.id.sensor_status_card).map { it.second })
    }

    @Test
    fun `language codes and translations fall back to English, then to the key`() {
        assertEquals(Language.DE, Language.fromCode("de"))
        // Codes match case-sensitively, so an uppercase code is unknown and falls back to English.
        assertEquals(Language.EN, Language.fromCode("DE"))
        assertEquals(Language.EN, Language.fromCode(""))

        Strings.set(Language.ES)
        assertEquals("Historial", Strings.t("history"))
        // A key that the chosen language lacks falls back to its English text; a key known nowhere
        // comes back unchanged.
        assertEquals("SD", Strings.t("statSd"))
        assertEquals("foo", Strings.t("foo"))

        // Until a language is chosen, the app starts in the device's language.
        val device = Locale.getDefault()
        // Only the locale's language counts, so de-AT resolves to German after a restart with no
        // saved choice.
        Locale.setDefault(Locale("de", "AT"))
        try {
            TestDevice.restart()
            assertEquals(Language.DE, Strings.current)
        } finally {
            // Restored in finally so a failed assertion cannot leave the changed locale to later
            // tests.
            Locale.setDefault(device)
        }
    }
}
