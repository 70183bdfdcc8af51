// Stands in for androidx.media3.common.MediaItem (media3 is not served): the address of what to play.
package androidx.media3.common

class MediaItem private constructor(val uri: String) {
    companion object {
        fun fromUri(uri: String) = MediaItem(uri)
    }
}
