/*
 * Shows a static information screen with three cards: device facts, measurement ranges per
 * channel, and which sensors SensorRepository reports. addRows fills each card with label/value
 * rows and puts dividers between them. The view binding exists only from onCreateView until
 * onDestroyView, and every view access in onViewCreated relies on that window.
 */
package com.jalnobex.catairquality.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.jalnobex.catairquality.data.SensorRepository
import com.jalnobex.catairquality.databinding.FragmentInfoBinding
import com.jalnobex.catairquality.databinding.ItemDividerBinding
import com.jalnobex.catairquality.databinding.ItemInfoRowBinding
import com.jalnobex.catairquality.i18n.Strings

class InfoFragment : Fragment() {

    private var _binding: FragmentInfoBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, when _binding is null.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentInfoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.tvTitle.text = Strings.t("info")
        binding.labelDevice.text = Strings.t("deviceSection")
        binding.labelChannels.text = Strings.t("channels")
        binding.labelSensorStatus.text = Strings.t("sensorStatus")

        val inflater = LayoutInflater.from(requireContext())

        addRows(inflater, binding.deviceCard, listOf(
            Strings.t("model") to "Caterpillar S61",
            Strings.t("sensor") to "Bosch BME680",
            Strings.t("type") to "IAQ / " + Strings.t("sensor"),
            Strings.t("protocol") to "I\u00b2C (Android SensorManager)"
        ))

        addRows(inflater, binding.channelsCard, listOf(
            Strings.t("iaqChannel") to Strings.t("iaqRange"),
            Strings.t("voc") to "0 \u2013 1000 ppb",
            Strings.t("temperature") to "-40 \u2013 85 \u00b0C",
            Strings.t("humidity") to "0 \u2013 100 %RH",
            Strings.t("pressure") to "300 \u2013 1100 hPa"
        ))

        // A local helper that turns a sensor flag into the localized "available" or "notAvailable"
        // label.
        fun availLabel(available: Boolean) =
            Strings.t(if (available) "available" else "notAvailable")

        // The flags are read once, when the view is created, and are not refreshed while the
        // screen is open.
        addRows(inflater, binding.sensorStatusCard, listOf(
            Strings.t("pressureSensor") to availLabel(SensorRepository.hasPressureSensor),
            Strings.t("temperatureSensor") to availLabel(SensorRepository.hasTemperatureSensor),
            Strings.t("humiditySensor") to availLabel(SensorRepository.hasHumiditySensor),
            Strings.t("vocSensor") to (SensorRepository.vocSensorName ?: availLabel(false))
        ))

        // The two strings are joined with no separator, so any spacing has to come from the
        // translated text.
        binding.tvNote.text = Strings.t("note") + Strings.t("nativeNote")

        binding.tvWebsiteLabel.text = Strings.t("devWebsite")
        binding.tvWebsiteLink.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example")))
        }
    }

    /**
     * Rows are appended after any existing children, so calling this twice on the same container
     * duplicates them. For four rows, indices 0–2 each get a divider, giving four rows and three
     * dividers.
     */
    private fun addRows(inflater: LayoutInflater, container: ViewGroup, rows: List<Pair<String, String>>) {
        rows.forEachIndexed { index, (label, value) ->
            val row = ItemInfoRowBinding.inflate(inflater, container, false)
            row.label.text = label
            row.value.text = value
            container.addView(row.root)
            if (index < rows.lastIndex) {
                val divider = ItemDividerBinding.inflate(inflater, container, false)
                container.addView(divider.root)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped to avoid holding destroyed
        // views.
        _binding = null
    }
}
