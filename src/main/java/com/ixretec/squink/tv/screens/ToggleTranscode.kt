package com.ixretec.squink.tv.screens

/** Flips the transcoding switch and hands the key to onChange in the stored value's style. */
internal fun toggleTranscode(
    onChange: (key: String, value: String) -> Unit,
    enabled: Boolean,
    raw: String?,
) {
    onChange("transcode_enabled", boolString(!enabled, raw))
}
