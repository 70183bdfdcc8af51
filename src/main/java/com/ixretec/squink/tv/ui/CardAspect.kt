/*
 * Card shapes that set a card's artwork height from its width.
 */
package com.ixretec.squink.tv.ui

enum class CardAspect { POSTER, WIDE, SQUARE }
