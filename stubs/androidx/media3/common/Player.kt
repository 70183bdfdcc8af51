// Stands in for androidx.media3.common.Player (media3 is not served): the player members the app and its
// player screens use.
package androidx.media3.common

interface Player {
    var playWhenReady: Boolean
    var repeatMode: Int

    /** Playback position in ms. */
    val currentPosition: Long

    /** Duration in ms, or [C.TIME_UNSET] while not known. */
    val duration: Long
    val isPlaying: Boolean

    fun setMediaItem(mediaItem: MediaItem)
    fun prepare()
    fun play()
    fun pause()
    fun seekTo(positionMs: Long)
    fun release()

    companion object {
        const val REPEAT_MODE_OFF = 0
        const val REPEAT_MODE_ONE = 1
    }
}
