package com.jalnobex.catairquality.model

import android.graphics.Color

/**
 * IAQ classification (thresholds only).
 *
 * Maps a numeric IAQ value to one of 6 ratings. The labels are translation keys, resolved for display
 * elsewhere, so nothing here outputs language-specific text.
 */
object Iaq {
    /**
     * Bounds are inclusive and checked in ascending order: 50 is veryGood, 51 good, 300 veryPoor,
     * 301 and above dangerous.
     */
    fun rating(iaq: Int): IaqRating = when {
        iaq <= 50 -> IaqRating("veryGood", Color.parseColor("#3FB950"))
        iaq <= 100 -> IaqRating("good", Color.parseColor("#7EE787"))
        iaq <= 150 -> IaqRating("moderate", Color.parseColor("#FFCD00"))
        iaq <= 200 -> IaqRating("poor", Color.parseColor("#FF8C00"))
        iaq <= 300 -> IaqRating("veryPoor", Color.parseColor("#F85149"))
        else -> IaqRating("dangerous", Color.parseColor("#B22222"))
    }
}
