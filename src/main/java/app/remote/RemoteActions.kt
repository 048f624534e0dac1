/*
 * Performs one remote-control action on a RemotePanel, chosen by kind, when invoked with no
 * arguments, and sends a key code with its meta state over the panel's connection when invoked
 * with two. Most kinds send a single key code and return Unit. Kinds 0 and 6 also toggle the
 * panel's muted or playing flag and update the matching icon, and kind 1 starts pairing.
 */
package app.remote

import android.content.res.ColorStateList
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import online.zenberix.remote.R

class RemoteActions(private val screen: RemotePanel, private val kind: Int) : () -> Any, (Any?, Any?) -> Any {
    override fun invoke(): Any {
        when (kind) {
            1 -> screen.run {
                pairError.visibility = View.GONE
                pairButton.text = "Even geduld…"
                val h = hostProvider()
                // With no host, nothing is queued and the button keeps its waiting text.
                if (h == null) return@run
                val handler = PairingUiUpdater(screen, 0)
                val cm = connection
                // The host is set on the connection before the pairing task is queued on its
                // executor.
                cm.host = h
                cm.executor.execute(BackgroundTask(cm, h, handler, 1))
            }
            6 -> screen.run {
                send(85)
                playing = !playing
                playIcon.setImageResource(if (playing) R.drawable.ic_pause else R.drawable.ic_play)
                Unit
            }
            4 -> screen.refreshScreen()
            0 -> screen.run {
                send(164)
                muted = !muted
                (muteButton.getChildAt(0) as ImageView).apply {
                    setImageResource(if (muted) R.drawable.ic_mute else R.drawable.ic_vol_up)
                    // The icon tint marks the muted state with a separate colour.
                    imageTintList = ColorStateList.valueOf(if (muted) 0xFFFF8F84.toInt() else 0xFFF2F3EF.toInt())
                }
                Unit
            }
            9 -> screen.run { handleResume(); Unit }
            3 -> screen.run {
                // Backspace first trims the local text field, and only when that field is empty is
                // the delete key sent.
                if (typeField.text.isNotEmpty()) typeField.text.delete(typeField.text.length - 1, typeField.text.length)
                else send(KeyEvent.KEYCODE_DEL)
                Unit
            }
            2 -> screen.run { handlePause(); Unit }
            7 -> screen.run { send(KeyEvent.KEYCODE_BACK); Unit }
            8 -> screen.run { send(KeyEvent.KEYCODE_HOME); Unit }
            // Kind 10 lowers the volume, while any unlisted kind, such as 5, raises it.
            10 -> screen.run { send(KeyEvent.KEYCODE_VOLUME_DOWN); Unit }
            else -> screen.run { send(KeyEvent.KEYCODE_VOLUME_UP); Unit }
        }
        return Unit
    }

    override fun invoke(p1: Any?, p2: Any?): Any {
        // Both arguments must be Int, or the cast throws before anything is sent.
        val keyCode = p1 as Int; val metaState = p2 as Int
        screen.connection.send(FieldWriter(keyCode, metaState))
        return Unit
    }
}
