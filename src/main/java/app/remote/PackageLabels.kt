/*
 * Provides small helpers: one mirrors a status message into CastService and forwards it to the
 * current server on the main thread, one checks whether that status marks pairing in progress, and
 * one derives a readable label from a package name.
 */
@file:JvmName("PackageLabels")

package app.remote

import android.os.Handler
import android.os.Looper
import online.zenberix.remote.CastService

fun Long.pairOf(low: Long) = Pair(this.toInt(), low.toInt())

fun updateStatus(message: String) {
    CastService.statusText = message
    Handler(Looper.getMainLooper()).post { CastService.currentServer?.invoke(message) }
}

fun isPairing(): Boolean {
    val t = CastService.statusText
    return t.startsWith("Je scherm") || t.startsWith("Verbinden")
}

/**
 * DISPLAY_NAMES is checked first. Otherwise the label is the last dot-separated segment that is
 * not a stopword and is longer than one character, capitalised; for example,
 * "org.demo.videoplayer" gives "Videoplayer". If no segment qualifies, the whole package name is
 * used.
 */
fun appLabel(pkg: String): String = (TvAppLauncher.DISPLAY_NAMES as Map<*, *>)[pkg] as String?
    ?: pkg.split('.')
        .lastOrNull { it.lowercase() !in TvAppLauncher.NAME_STOPWORDS && it.length > 1 }
        ?.replaceFirstChar { it.uppercase() }
    ?: pkg
