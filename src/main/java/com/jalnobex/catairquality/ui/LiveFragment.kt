/*
 * Drives the live screen: it inflates a view binding, labels four metric cards once the view
 * exists, and listens to SensorRepository between onStart and onStop. Each reading that arrives
 * redraws the IAQ text, bar and badge, the card values and the timestamp. The buttons only call
 * into SensorRepository. The recording look (button text, icon, tint and pulsing dot) changes when
 * applyRecordingUi runs, which happens at view setup and from onRecordingStateChanged. Callbacks
 * read the nullable binding and return early when no view exists.
 */
package com.jalnobex.catairquality.ui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.jalnobex.catairquality.R
import com.jalnobex.catairquality.data.SensorRepository
import com.jalnobex.catairquality.databinding.FragmentLiveBinding
import com.jalnobex.catairquality.databinding.ItemSensorCardBinding
import com.jalnobex.catairquality.i18n.Strings
import com.jalnobex.catairquality.model.Iaq
import com.jalnobex.catairquality.model.SensorReading
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Live dashboard.
 *
 * Subscribes to [SensorRepository]: whenever a new [SensorReading]
 * arrives it re-binds the four metric cards + the IAQ value and bar. While
 * recording is active we tint the start/stop button the destructive color
 * and show a pulsing red dot.
 */
class LiveFragment : Fragment(), SensorRepository.Listener {

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window, so callbacks read this field directly.
     */
    private var _binding: FragmentLiveBinding? = null
    private val binding get() = _binding!!

    /**
     * Assigned in onViewCreated; reading any card before then throws because the lateinit is
     * uninitialized.
     */
    private lateinit var tempCard: ItemSensorCardBinding
    private lateinit var humidityCard: ItemSensorCardBinding
    private lateinit var pressureCard: ItemSensorCardBinding
    private lateinit var vocCard: ItemSensorCardBinding

    /**
     * Holds the running dot animation so it can be cancelled on stop, on leaving recording, or
     * before a new pulse starts.
     */
    private var pulseAnimator: ValueAnimator? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentLiveBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Static card setup runs once per view: icon, tint colour, upper-cased translated label
        // and unit; the values are filled later by onCurrentUpdated.
        tempCard     = binding.cardTemperature
        humidityCard = binding.cardHumidity
        pressureCard = binding.cardPressure
        vocCard      = binding.cardVoc

        tempCard.icon.setImageResource(R.drawable.ic_thermometer)
        tempCard.icon.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.metric_temperature)
        )
        tempCard.label.text = Strings.t("temperature").uppercase()
        tempCard.unit.text = "°C"

        humidityCard.icon.setImageResource(R.drawable.ic_water_drop)
        humidityCard.icon.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.metric_humidity)
        )
        humidityCard.label.text = Strings.t("humidity").uppercase()
        humidityCard.unit.text = "%"

        pressureCard.icon.setImageResource(R.drawable.ic_gauge)
        pressureCard.icon.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.metric_pressure)
        )
        pressureCard.label.text = Strings.t("pressure").uppercase()
        pressureCard.unit.text = "hPa"

        vocCard.icon.setImageResource(R.drawable.ic_flask)
        vocCard.icon.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.metric_voc)
        )
        vocCard.label.text = Strings.t("voc").uppercase()
        vocCard.unit.text = "ppb"

        binding.tvTitle.text = Strings.t("airQuality")
        binding.tvSubtitle.text = Strings.t("device")
        binding.tvIaqLabel.text = Strings.t("iaqIndex")
        binding.btnSave.text = Strings.t("savePoint")

        // The tap only toggles repository state; the button and dot update only when
        // applyRecordingUi runs again, for example from onRecordingStateChanged.
        binding.btnRecord.setOnClickListener {
            if (SensorRepository.isRecording) {
                SensorRepository.stopRecording()
            } else {
                SensorRepository.startRecording()
            }
        }
        binding.btnSave.setOnClickListener {
            SensorRepository.saveCurrentReading()
        }

        // The listener is only registered in onStart, so the initial recording look is taken from
        // the repository's current flag here.
        applyRecordingUi(SensorRepository.isRecording)
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with removeListener in onStop, so updates arrive only while the
        // fragment is started.
        SensorRepository.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        SensorRepository.removeListener(this)
        // Stops the infinite pulse while hidden; onStart does not restart it.
        pulseAnimator?.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view references; later callbacks see null and return.
        _binding = null
    }

    /* ---------------- SensorRepository.Listener ---------------- */

    override fun onCurrentUpdated(reading: SensorReading) {
        // Captures the binding once so the posted lambdas below keep using the same views.
        val b = _binding ?: return

        // A missing IAQ switches the whole block to a muted "—" state with an empty bar and a
        // hidden badge.
        if (reading.iaq != null) {
            val rating = Iaq.rating(reading.iaq)

            binding.tvIaqValue.text = reading.iaq.toString()
            b.tvIaqValue.setTextColor(rating.color)

            binding.tvIaqRating.text = Strings.t(rating.translationKey)
            b.tvIaqRating.setTextColor(rating.color)

            // IAQ bar 0→500 — drive the width based on the bar parent's width.
            b.iaqBarFill.setBackgroundColor(rating.color)
            // Maps IAQ onto 0..1 of the bar. For example, 125 gives 0.25 and 600 is clamped to 1.
            val ratio = (reading.iaq / 500f).coerceIn(0f, 1f)
            // Posted so the parent's width is measured first; 0.25 of an 800 px parent sets the
            // fill to 200 px.
            b.iaqBarFill.post {
                val parent = b.iaqBarFill.parent as View
                val lp = b.iaqBarFill.layoutParams
                lp.width = (parent.width * ratio).toInt()
                b.iaqBarFill.layoutParams = lp
            }

            // Colour-coded rating badge
            b.badgeRating.visibility = View.VISIBLE
            b.badgeRating.text = Strings.t(rating.translationKey)
            b.badgeRating.setTextColor(rating.color)
            b.badgeRating.backgroundTintList = ColorStateList.valueOf(
                withAlpha(rating.color, 0x28)
            )
        } else {
            // Takes its colour from a resource rather than a rating, since no rating exists
            // without an IAQ.
            val muted = ContextCompat.getColor(requireContext(), R.color.muted_foreground)
            b.tvIaqValue.text = "—"
            b.tvIaqValue.setTextColor(muted)
            b.tvIaqRating.text = Strings.t("sensorUnavailable")
            b.tvIaqRating.setTextColor(muted)
            // Also posted, so it cannot run ahead of a pending width update from an earlier
            // reading.
            b.iaqBarFill.post {
                val lp = b.iaqBarFill.layoutParams
                lp.width = 0
                b.iaqBarFill.layoutParams = lp
            }
            b.badgeRating.visibility = View.GONE
        }

        // Null values show "—"; others use one decimal in the default locale, so 21.46 becomes
        // "21.5" or "21,5".
        tempCard.value.text     = formatOrDash(reading.temperature, 1)
        humidityCard.value.text = formatOrDash(reading.humidity, 1)
        pressureCard.value.text = formatOrDash(reading.pressure, 1)
        // VOC is rounded to a whole number, so 123.6 shows "124".
        vocCard.value.text      = reading.voc?.let { Math.round(it).toString() } ?: "—"

        // Builds a fresh 24-hour formatter on every reading, and Date treats the timestamp as
        // epoch milliseconds.
        val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        binding.tvTimestamp.text = Strings.t("lastMeasurement") + ": " +
                sdf.format(Date(reading.timestamp))
    }

    /**
     * History is not shown on this screen, so the callback is ignored.
     */
    override fun onHistoryUpdated(history: List<SensorReading>) = Unit

    override fun onRecordingStateChanged(recording: Boolean) {
        applyRecordingUi(recording)
    }

    /* ---------------- helpers ---------------- */

    private fun formatOrDash(v: Double?, decimals: Int): String =
        if (v == null) "—" else String.format(
            Locale.getDefault(),
            "%." + decimals + "f",
            v
        )

    private fun applyRecordingUi(recording: Boolean) {
        // Returns without effect when there is no view; it can be called from both setup and the
        // listener.
        val b = _binding ?: return

        b.btnRecord.text = Strings.t(if (recording) "stop" else "start")
        b.btnRecord.setIconResource(
            if (recording) R.drawable.ic_stop else R.drawable.ic_record
        )
        val fill = ContextCompat.getColor(
            requireContext(),
            if (recording) R.color.destructive else R.color.primary
        )
        b.btnRecord.backgroundTintList = ColorStateList.valueOf(fill)

        binding.dotRecording.visibility = if (recording) View.VISIBLE else View.GONE
        // Starting the pulse cancels any previous animator first, so repeated true states never
        // stack animations on the dot.
        if (recording) startPulse() else pulseAnimator?.cancel()
    }

    private fun startPulse() {
        val b = _binding ?: return
        b.dotRecording.setBackgroundColor(
            ContextCompat.getColor(requireContext(), R.color.destructive)
        )
        pulseAnimator?.cancel()
        pulseAnimator = ObjectAnimator.ofFloat(
            b.dotRecording, View.ALPHA, 1f, 0.3f, 1f
        ).apply {
            // Each 1200 ms cycle fades the dot's alpha from 1 to 0.3 and back, linearly, and
            // repeats until cancelled.
            duration = 1200
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
    }

    /**
     * Keeps the colour's RGB and replaces its alpha. The badge passes 0x28, which is 40 of 255,
     * about 16% opacity.
     */
    private fun withAlpha(color: Int, alpha: Int): Int =
        Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
}
