/*
 * Runs one fixed setup action on a TV and returns a status string for the user. The action is
 * chosen by caseIndex when the handler is built, and the commands go through the ADB shell of
 * host.client. Cases 1 and 5 expect a StatusRow as the argument and report progress on it through
 * host.postRow(row, 1, …). Cases 3, 5 and 6 signal failure by throwing CastException. Case 1 turns
 * any exception into a "skipped" message instead. Several cases do blocking network and shell I/O,
 * so they must be called off the Android main thread.
 */
package app.remote

import p.Regex
import org.json.JSONObject

class TvCommandHandler(
    private val host: SetupController,
    private val caseIndex: Int
) : (Any) -> Any {

    /**
     * The argument is ignored except in cases 1 and 5, and every branch returns a String even
     * though the declared type is Any.
     */
    override fun invoke(arg: Any): Any {
        when (caseIndex) {
            0 -> { // Return to the home screen
                host.client.runShellCommand("input keyevent KEYCODE_HOME")
                return "Sara staat open op de tv"
            }
            1 -> { // Download and install the latest TizenTube release when it is newer
                // The cast sits outside the try below, so a wrong argument type propagates instead
                // of becoming a skip message.
                val row = arg as StatusRow
                val client = host.client
                // Every Exception raised inside this block, including the CastException for a
                // missing asset, becomes the skip message, so this case reports failure rather
                // than throwing it.
                return try {
                    host.postRow(row, 1, "Nieuwste TizenTube zoeken…")
                    val conn = java.net.URL("https://api.github.com/repos/exampledev/TizenTubeCobalt/releases/latest").openConnection()
                    conn.connectTimeout = 10000; conn.readTimeout = 15000
                    conn.setRequestProperty("Accept", "application/vnd.github+json")
                    val release = conn.getInputStream().bufferedReader().use { reader -> JSONObject(reader.readText()) }
                    // A tag of "v1.4.2" becomes "1.4.2", so it compares like the versionName
                    // reported by dumpsys.
                    var version = release.getString("tag_name"); if (version.startsWith("v")) version = version.substring(1)
                    val pattern = java.util.regex.Pattern.compile("versionName=([\\w.]+)")
                    val raw = client.runShellCommand("dumpsys package io.gh.exampledev.tizentube.cobalt | grep -m1 versionName")
                    // Only the first versionName match is used, and installed stays null when
                    // dumpsys prints no line for the package.
                    val firstMatch = pattern.matcher(raw).let { m -> if (m.find(0)) m.toMatchResult() else null }
                    val installed: String? = firstMatch?.group(1)
                    // With installed "1.4.2" and release "1.4.1", the comparison gives a value of
                    // at least 0 and nothing is downloaded; the package must also still be
                    // installed.
                    if (installed != null && client.isPackageInstalled("io.gh.exampledev.tizentube.cobalt") && TvSetupHelper.compareVersions(installed, version) >= 0) {
                        "TizenTube $installed staat er al op"
                    } else {
                        val abilist = client.runShellCommand("getprop ro.product.cpu.abilist")
                        // The abilist property lists the supported ABIs, and an arm64 entry picks
                        // the 64-bit asset.
                        val arch = if (app.text.StringOps.contains(abilist, false, "arm64")) "cobalt-arm64.apk" else "cobalt-arm.apk"
                        // The asset is matched by exact file name, and a release without it ends
                        // in "geen download gevonden" through the catch below.
                        val asset = release.getJSONArray("assets").let { arr ->
                            (0 until arr.length()).map { arr.getJSONObject(it) }.firstOrNull { it.getString("name") == arch }
                        } ?: throw CastException("geen download gevonden")
                        val apk = java.io.File(client.context.cacheDir, "tizentube.apk")
                        val conn2 = (java.net.URL(asset.getString("browser_download_url")).openConnection() as java.net.HttpURLConnection).apply {
                            connectTimeout = 10000; readTimeout = 30000
                        }
                        try {
                            val total = conn2.contentLengthLong
                            conn2.getInputStream().use { input -> apk.outputStream().use { output ->
                                val buf = ByteArray(65536); var done = 0L; var lastPct = -1; var n: Int
                                while (input.read(buf).also { n = it } >= 0) { output.write(buf, 0, n); done += n
                                    // For total = 20,000,000 bytes, done = 1,000,000 gives 5 and
                                    // posts "5%". A pct that is not a multiple of 5 posts nothing,
                                    // and an unknown length gives -1, which never updates the row.
                                    val pct = if (total > 0) (done * 100 / total).toInt() else -1
                                    if (pct != lastPct && pct % 5 == 0) { lastPct = pct; host.postRow(row, 1, "TizenTube downloaden… $pct%") }
                                }
                            } }
                        } finally { conn2.disconnect() }
                        host.postRow(row, 1, "TizenTube installeren op de tv…")
                        // The file is deleted once installApk returns. If it throws, the file
                        // stays in the cache until it is overwritten next time.
                        val result = client.installApk(apk); apk.delete()
                        // An older version still installed does not count as the new one.
                        if (app.text.StringOps.contains(result, false, "Success") ||
                            pattern.matcher(client.runShellCommand("dumpsys package io.gh.exampledev.tizentube.cobalt | grep -m1 versionName"))
                                .let { m -> m.find() && TvSetupHelper.compareVersions(m.group(1), version) >= 0 })
                            "TizenTube $version geïnstalleerd"
                        else
                            "TizenTube overgeslagen (installeren lukte niet)"
                    }
                } catch (e: Exception) {
                    "TizenTube overgeslagen (${e.message ?: "geen internet?"})"
                }
            }
            2 -> { // Turn wireless debugging off and disconnect
                val client = host.client
                // A failing settings write is swallowed so the ADB connection is still closed.
                try { client.runShellCommand("settings put global adb_wifi_enabled 0") } catch (_: Throwable) {}
                client.disconnectAdb()
                return "Draadloze foutopsporing staat weer uit"
            }
            3 -> { // Re-enable the Google TV launchers
                val client = host.client
                // The order of LAUNCHER_PACKAGES decides which installed launcher becomes
                // present[0], the one set as home below.
                val present = TvSetupHelper.LAUNCHER_PACKAGES.filter { client.isPackageInstalled(it) }
                if (present.isEmpty()) throw CastException("Geen Google TV-startscherm gevonden op deze tv.")
                present.forEach { pkg -> client.runShellCommand("pm enable $pkg") }
                // Sara stays the chosen home screen until another one is set.
                val res = client.runShellCommand("cmd package set-home-activity --user current ${present[0]}")
                // A reply without "Success" is reported with at most its first 100 characters, as
                // cut by StringOps.take.
                if (!app.text.StringOps.contains(res, false, "Success"))
                    throw CastException("Google TV als startscherm instellen lukte niet: " + app.text.StringOps.take(100, res))
                // Pressing HOME after the change brings up the new home screen right away.
                client.runShellCommand("input keyevent KEYCODE_HOME")
                return "Google TV is weer het startscherm"
            }
            // Same steps and message as case 2.
            4 -> { // Turn wireless debugging off and disconnect
                val client = host.client
                try { client.runShellCommand("settings put global adb_wifi_enabled 0") } catch (_: Throwable) {}
                client.disconnectAdb()
                return "Draadloze foutopsporing staat weer uit"
            }
            5 -> { // Download Sara TV and install it on the TV when it is newer
                val row = arg as StatusRow
                val client = host.client
                val ctx = client.context
                host.postRow(row, 1, "Nieuwste versie ophalen…")
                val tmp = java.io.File(ctx.cacheDir, "sara-tv.apk")
                // The query value is the current time in whole minutes, so 125,000 ms gives v=2,
                // and calls within one minute request the same URL.
                val downloadUrl = "https://downloads.example/tv/sara-tv.apk?v=" + java.lang.System.currentTimeMillis() / 60000
                val conn = (java.net.URL(downloadUrl).openConnection() as java.net.HttpURLConnection).apply {
                    connectTimeout = 10000; readTimeout = 30000
                }
                try {
                    // The inner catch keeps the HTTP-code CastException as it is and maps every
                    // other failure to a connectivity message. The outer finally always closes the
                    // connection.
                    try {
                        if (conn.responseCode != 200) throw CastException("Sara TV downloaden lukte niet (fout ${conn.responseCode}).")
                        conn.getInputStream().use { input -> tmp.outputStream().use { input.copyTo(it) } }
                    } catch (e: CastException) { throw e } catch (e: Exception) { throw CastException("Sara TV downloaden lukte niet. Heeft je telefoon internet?") }
                } finally { conn.disconnect() }
                // A null archive info means the downloaded bytes are not a parseable APK.
                @Suppress("DEPRECATION")
                val info = ctx.packageManager.getPackageArchiveInfo(tmp.path, 0) ?: throw CastException("Het gedownloade bestand is geen geldige app.")
                val newCode = info.longVersionCode
                // When no version code is found, the package is first restored for the current
                // user with install-existing, and the code is then read again.
                if (client.getInstalledVersionCode() == null) {
                    client.runShellCommand("cmd package install-existing --user current online.zenberix.tv")
                }
                val installedCode: Long? = client.getInstalledVersionCode()
                // Version codes are compared, so an equal or higher code on the TV skips the
                // install.
                return if (installedCode != null && installedCode >= newCode) {
                    "Sara TV ${info.versionName} staat er al op"
                } else {
                    host.postRow(row, 1, "Installeren op de tv…")
                    // The APK bytes are piped into the shell's stdin, and -S passes their exact
                    // length so the package manager knows how much to read.
                    val resultText: String = client.adbManager().openStream("exec:cmd package install -r --user current -S ${tmp.length()}").use { stream ->
                        val output = stream.openOutputStream()
                        tmp.inputStream().use { input -> input.copyTo(output, 16384) }
                        output.flush()
                        // Output is read until "Success" or "Failure" appears, with 120 as the
                        // limit passed to readStreamOutput, and then trimmed.
                        val stdout: String = TvSetupHelper.readStreamOutput(stream, Regex("Success|Failure"), 120L).trim()
                        stdout
                    }
                    tmp.delete()
                    if (!app.text.StringOps.contains(resultText, false, "Success")) {
                        val nowCode: Long? = client.getInstalledVersionCode()
                        // A missing version code counts as 0. A reply without "Success" is still
                        // accepted when the TV now reports a code at least as new as the download.
                        if ((nowCode ?: 0L) < newCode) {
                            val tail: String = app.text.StringOps.take(120, resultText)
                            throw CastException("Installeren mislukte: " + tail.ifEmpty { "geen antwoord van de tv" })
                        }
                    }
                    "Sara TV ${info.versionName} geïnstalleerd"
                }
            }
            6 -> { // Disable the Google TV launchers and make Sara TV the home screen
                val client = host.client
                if (!client.isPackageInstalled("online.zenberix.tv")) throw CastException("Sara TV staat niet op de tv.")
                val disabled = TvSetupHelper.LAUNCHER_PACKAGES.filter { client.isPackageInstalled(it) }
                // disable-user turns each launcher off for user 0 without uninstalling it, and
                // case 3 turns it back on with pm enable.
                disabled.forEach { pkg -> client.runShellCommand("pm disable-user --user 0 $pkg") }
                val res = client.runShellCommand("cmd package set-home-activity --user current online.zenberix.tv/.MainActivity")
                if (!app.text.StringOps.contains(res, false, "Success"))
                    throw CastException("Sara als startscherm instellen lukte niet: " + app.text.StringOps.take(100, res))
                // The message only mentions the launcher being switched off when at least one
                // launcher was present.
                return if (disabled.isEmpty()) "Sara is het startscherm" else "Google TV-startscherm uit, Sara is het startscherm"
            }
            else -> { // Grant Sara TV the settings and overlay permissions
                val client = host.client
                // The permission is granted with pm grant, and the two other abilities are granted
                // as app-ops set to allow. Shell output is not checked, so this branch always
                // reports success.
                client.runShellCommand("pm grant online.zenberix.tv android.permission.WRITE_SECURE_SETTINGS")
                client.runShellCommand("appops set online.zenberix.tv WRITE_SETTINGS allow")
                client.runShellCommand("appops set online.zenberix.tv SYSTEM_ALERT_WINDOW allow")
                return "Instellingen en casten toegestaan"
            }
        }
    }
}
