// Stands in for androidx.media3.exoplayer.ExoPlayer (media3 is not served). There is no device to decode
// on, so this player keeps the media item, the play/pause state and a position that advances with the
// clock (SystemClock.uptimeMillis) while playing.
package androidx.media3.exoplayer

import android.content.Context
import android.os.SystemClock
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player

interface ExoPlayer : Player {
    class Builder(context: Context) {
        fun build(): ExoPlayer = ClockPlayer()
    }
}

private class ClockPlayer : ExoPlayer {
    private var mediaItem: MediaItem? = null
    private var prepared = false
    private var released = false

    // The position is basePosition plus the time played since baseTime.
    private var basePosition = 0L
    private var baseTime = 0L

    override val isPlaying: Boolean
        get() = playWhenReady && prepared && !released && mediaItem != null

    override var playWhenReady = false
        set(value) {
            val at = currentPosition
            field = value
            restart(at)
        }

    override var repeatMode = Player.REPEAT_MODE_OFF

    override val currentPosition: Long
        get() = if (isPlaying) basePosition + (SystemClock.uptimeMillis() - baseTime) else basePosition

    override val duration: Long get() = C.TIME_UNSET

    private fun restart(at: Long) {
        basePosition = at
        baseTime = SystemClock.uptimeMillis()
    }

    override fun setMediaItem(mediaItem: MediaItem) {
        this.mediaItem = mediaItem
        prepared = false
        restart(0)
    }

    override fun prepare() {
        val at = currentPosition
        prepared = true
        restart(at)
    }

    override fun play() { playWhenReady = true }

    override fun pause() { playWhenReady = false }

    override fun seekTo(positionMs: Long) = restart(positionMs.coerceAtLeast(0))

    override fun release() {
        val at = currentPosition
        released = true
        restart(at)
    }
}
