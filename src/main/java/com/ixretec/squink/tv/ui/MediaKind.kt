/*
 * Enumerates three media kinds as bare constants carrying no other data.
 */
package com.ixretec.squink.tv.ui

enum class MediaKind { MOVIE, TV, MUSIC }
