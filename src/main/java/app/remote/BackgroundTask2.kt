/*
 * Runs one of several background jobs chosen by the integer kind, casting the untyped target and
 * payload to whatever that kind expects. The jobs send length-prefixed messages over a connection,
 * apply fetched start-panel or app-list results to the UI, upload a background image over a
 * numbered app connection, keep a heartbeat socket open to a host, and download and install an APK
 * update. Several jobs chain together: kinds 7 and 10 encode a JPEG and start a new "sara-bg"
 * thread running kind 8, and kind 8 posts a UiUpdateTask back to the panel's handler.
 */
package app.remote

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import online.zenberix.remote.UpdateReceiver
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import java.util.ArrayList

/**
 * The target and payload must match the kind. A wrong pairing fails with a ClassCastException
 * inside run, and any kind not listed below falls through to the update-install branch.
 */
class BackgroundTask2(private val target: Any, private val payload: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            1 -> {
                val cm = target as ConnectionManager
                @Suppress("UNCHECKED_CAST")
                val actionFn = payload as (ProtoWriter) -> Any?
                val stream = cm.output ?: return
                try {
                    val w = ProtoWriter()
                    actionFn(w)
                    val b = w.buffer.toByteArray()
                    var n = b.size
                    // The body length is written as a base-128 varint, low seven bits first, with
                    // the high bit set on every byte except the last. For example, 300 becomes
                    // 0xAC then 0x02, and the body bytes follow.
                    while (n and -128 != 0) { stream.write(n and 127 or 128); n = n ushr 7 }
                    stream.write(n); stream.write(b); stream.flush()
                } catch (e: IOException) { Log.d("SaraRemote", "verzenden mislukt: $e") }
            }
            11 -> {
                @Suppress("UNCHECKED_CAST")
                val sub = if (target is b.Failure) Result.failure(target.exception) else Result.success(target as Pair<*, *>)
                val panel = payload as StartPanel
                if (sub.isSuccess) {
                    val p = sub.getOrThrow()
                    val (slots, custom) = p.first as List<String> to p.second as Boolean
                    // The slots are copied into a new ArrayList, so the panel keeps its own
                    // mutable list.
                    panel.pinned = ArrayList(slots)
                    panel.customBackground = custom
                    panel.dirty = true
                    // The clock label doubles as the status line: it is hidden on success and
                    // shows the error text on failure.
                    panel.clockLabel.visibility = View.GONE
                    panel.render()
                }
                if (sub.exceptionOrNull() != null)
                    panel.clockLabel.text = "Kan Sara TV niet bereiken. Staat de tv aan en is Sara TV bijgewerkt?"
            }
            8 -> {
                val panel = target as StartPanel
                val data = payload as ByteArray
                val r = runCatching {
                    // The request is the image length as a 4-byte int followed by the bytes, and a
                    // reply of 1 means accepted. Any exception, including the 20-second read
                    // timeout, becomes false through getOrDefault.
                    panel.apps.connect(9).use { s ->
                        s.soTimeout = 20_000
                        DataOutputStream(s.getOutputStream()).apply {
                            writeInt(data.size); write(data); flush()
                        }
                        DataInputStream(s.getInputStream()).readInt() == 1
                    }
                }.getOrDefault(false)
                // Both outcomes are posted to the UI thread, together with the uploaded bytes.
                panel.handler.post(UiUpdateTask(r, panel, data))
            }
            9 -> {
                val panel = target as StartPanel
                val pkgs = payload as String
                val r = runCatching {
                    panel.apps.connect(8).use { s ->
                        DataOutputStream(s.getOutputStream()).apply {
                            // writeUTF carries a 2-byte length, so a string whose encoding exceeds
                            // 65535 bytes throws here and ends as false.
                            writeUTF(pkgs); flush()
                        }
                        DataInputStream(s.getInputStream()).readInt() == 1
                    }
                }.getOrDefault(false)
                // Only a failure posts follow-up work; a success needs nothing more.
                if (!r) panel.handler.post(StartTask(panel, 1))
            }
            0 -> {
                val panel = target as TvAppLauncher
                // The refresh state is reset before the result is examined, so the button is
                // re-enabled on both success and failure.
                panel.refreshing = false
                panel.refreshButton.alpha = 1f
                @Suppress("UNCHECKED_CAST")
                val result = if (payload is b.Failure) Result.failure(payload.exception) else Result.success(payload as List<Pair<*, *>>)
                if (result.isSuccess) {
                    val pkgs = result.getOrThrow()
                    // The list is cached under "tv-apps" as one RemoteMessageBuilder(0) string per
                    // pair, joined by newlines.
                    panel.prefs.edit().putString("tv-apps", pkgs.joinToString("\n", transform = { RemoteMessageBuilder(0).invoke(it) as String })).apply()
                    panel.renderApps(pkgs)
                }
                if (result.exceptionOrNull() != null) panel.statusText.apply {
                    visibility = View.VISIBLE
                    // The wording depends on whether a cached list exists to fall back on.
                    text = if (panel.loadCachedApps().isEmpty())
                        "Kan de apps niet ophalen. Zet Draadloze foutopsporing aan op de tv en koppel via Instellen."
                    else "Bijwerken lukte niet (Draadloze foutopsporing uit?). Dit is de bewaarde lijst."
                }
            }
            5 -> {
                val cm = target as SocketConnection
                val host = payload as String
                // The device name comes from global settings, with Build.MODEL used when that
                // setting is absent.
                val me = Settings.Global.getString(cm.context.contentResolver, "device_name") ?: Build.MODEL
                // The loop keeps reconnecting only while cm.host still equals this host. Changing
                // cm.host ends it after the current sleep or socket error.
                while (cm.host == host) {
                    try {
                        Socket().use { s ->
                            cm.socket = s
                            s.connect(InetSocketAddress(host, 47800), 3000)
                            val o = DataOutputStream(s.getOutputStream())
                            // The handshake is two ints and the device name, then one reply int
                            // awaited for at most 5 seconds. The reply value itself is not
                            // checked.
                            o.writeInt(1396789825)
                            o.writeInt(2)
                            o.writeUTF(me)
                            o.flush()
                            s.soTimeout = 5000
                            DataInputStream(s.getInputStream()).readInt()
                            while (cm.host == host) {
                                // A single zero byte is sent every 10 seconds as a heartbeat. A
                                // write failure throws and leads to a reconnect.
                                o.write(0)
                                o.flush()
                                Thread.sleep(10_000)
                            }
                        }
                    } catch (e: InterruptedException) {
                        // An interrupt during connect or sleep stops the job entirely, whereas any
                        // other exception retries after 5 seconds.
                        break
                    } catch (e: Exception) { /* opnieuw proberen */ }
                    try { Thread.sleep(5000) } catch (e: InterruptedException) { break }
                }
            }
            3 -> (target as ActionHandler).invoke(payload as String)
            7 -> {
                val panel = target as StartPanel
                val uri = payload as Uri
                val r = runCatching {
                    // ImageSizeListener is passed as the header listener when the bitmap is
                    // decoded, and the result is re-encoded as JPEG at quality 85.
                    val bitmap = ImageDecoder.decodeBitmap(
                        ImageDecoder.createSource(panel.ui.context.contentResolver, uri),
                        ImageSizeListener())
                    val baos = java.io.ByteArrayOutputStream()
                    bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 85, baos)
                    baos.toByteArray()
                }
                // On success the "bg-preset" choice is cleared and the bytes are uploaded on a new
                // thread through kind 8. On failure StartTask(panel, 0) is posted.
                r.fold(onSuccess = {
                    panel.prefs.edit().remove("bg-preset").apply()
                    Thread(BackgroundTask2(panel, it, 8), "sara-bg").start()
                }, onFailure = { panel.handler.post(StartTask(panel, 0)) })
            }
            6 -> (target as SetupController).host.invoke(payload as String)
            4 -> (target as HostCollector).invoke(payload as String)
            10 -> {
                val panel = target as StartPanel
                val p = payload as PresetOption
                // The preset is rendered at 1920×1080 on the current thread and encoded at quality
                // 92, then uploaded the same way as a picked image.
                val bmp = StartPanel.renderPreset(p, 1920, 1080, true)
                val baos = java.io.ByteArrayOutputStream()
                bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 92, baos)
                Thread(BackgroundTask2(panel, baos.toByteArray(), 8), "sara-bg").start()
            }
            2 -> (target as ConnectionManager).store.invoke(payload as ConnectionState)
            else -> {
                // Every unmatched kind lands here and needs a Context target and an UpdateInfo
                // payload.
                val ctx = target as Context
                val info = payload as UpdateInfo
                try {
                    UpdateManager.postMessage("Downloaden…")
                    val apkFile = File(ctx.cacheDir, "update.apk")
                    // Appending the version name gives each release a distinct download URL.
                    val link = URL("${info.apk}?v=${info.versionName}").openConnection() as HttpURLConnection
                    link.connectTimeout = 10000
                    link.readTimeout = 30000
                    // The APK is saved to the cache first, because openWrite below needs the full
                    // length up front.
                    link.inputStream.use { incoming ->
                        apkFile.outputStream().use { out -> incoming.copyTo(out) }
                    }
                    link.disconnect()
                    UpdateManager.postMessage("Installeren…")
                    val sdk = Build.VERSION.SDK_INT
                    val installer = ctx.packageManager.packageInstaller
                    val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
                        setAppPackageName(ctx.packageName)
                        // Extra session configuration is applied only on API 31 and above.
                        if (sdk >= 31) PackageInstallHelper.configureSession(this)
                    }
                    val sessionId = installer.createSession(params)
                    installer.openSession(sessionId).use { session ->
                        session.openWrite("update.apk", 0, apkFile.length()).use { out ->
                            apkFile.inputStream().use { input -> input.copyTo(out) }
                            // fsync makes sure the written bytes are persisted before the session
                            // is committed.
                            session.fsync(out)
                        }
                        // From API 31 a PendingIntent must declare its mutability. It is mutable
                        // here so the installer can add its status extras to the broadcast.
                        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                            (if (sdk >= 31) PendingIntent.FLAG_MUTABLE else 0)
                        val pi = PendingIntent.getBroadcast(
                            ctx, 7, Intent(ctx, UpdateReceiver::class.java), flags)
                        // The install result arrives as a broadcast to UpdateReceiver, with
                        // request code 7.
                        session.commit(pi.intentSender)
                    }
                    apkFile.delete()
                } catch (e: Exception) {
                    // Every step, from the download to the commit, reports this same message on
                    // failure.
                    UpdateManager.postMessage("Bijwerken lukte niet. Heb je internet?")
                }
            }
        }
    }
}
