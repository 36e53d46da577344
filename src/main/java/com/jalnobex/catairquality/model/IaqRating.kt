/*
 * Pairs an IAQ rating's translation key with its packed color int.
 */
package com.jalnobex.catairquality.model

data class IaqRating(val translationKey: String, val color: Int)
