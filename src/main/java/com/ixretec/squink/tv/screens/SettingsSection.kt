/*
 * Settings sections in declaration order, each with a display label.
 */
package com.ixretec.squink.tv.screens

internal enum class SettingsSection(val label: String) {
    SERVER("Server"),
    LIBRARIES("Libraries"),
    PLAYBACK("Playback"),
    ACCOUNT("Account"),
}
