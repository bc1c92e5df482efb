/*
 * Return types are inferred from the AppUtilsKt statics, except getPersonalizedAdsStatus. That one
 * is declared String?, so a missing status stays nullable for Kotlin callers, and
 * setPersonalizedAdsStatus accepts null in turn.
 */
package app.main.events

import android.content.Context
import android.view.View

// The extension forms the Kotlin callers use; each hands on to its AppUtilsKt static.

fun View.gone() = AppUtilsKt.gone(this)

fun View.visible() = AppUtilsKt.visible(this)

fun View.invisible() = AppUtilsKt.invisible(this)

fun Long.isMinutesElapsed(minutes: Int) = AppUtilsKt.isMinutesElapsed(this, minutes)

fun Context.isPro() = AppUtilsKt.isPro(this)

fun Context.isNotBanned() = AppUtilsKt.isNotBanned(this)

fun Context.getPersonalizedAdsStatus(): String? = AppUtilsKt.getPersonalizedAdsStatus(this)

fun Context.setPersonalizedAdsStatus(value: String?) = AppUtilsKt.setPersonalizedAdsStatus(this, value)

fun Context.setEea(value: Boolean) = AppUtilsKt.setEea(this, value)

fun Context.checkAdsClickCounter() = AppUtilsKt.checkAdsClickCounter(this)

fun Context.setLastAdsClick(value: Long) = AppUtilsKt.setLastAdsClick(this, value)

fun Context.getLastInterstitialClick() = AppUtilsKt.getLastInterstitialClick(this)

fun Context.toast(message: String) = AppUtilsKt.toast(this, message)

/**
 * This one is top-level rather than an extension because it needs no receiver.
 */
fun logMessage(message: String) = AppUtilsKt.logMessage(message)
