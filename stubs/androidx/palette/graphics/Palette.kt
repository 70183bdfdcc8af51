// Stands in for androidx.palette.graphics.Palette (androidx.palette is not served): groups the bitmap's
// pixels into colour boxes, keeps the most populous ones, and picks the dominant (most pixels) and the
// vibrant (saturated, mid-light) colour among them.
package androidx.palette.graphics

import android.graphics.Bitmap
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class Palette private constructor(private val swatches: List<Swatch>) {

    private class Swatch(val rgb: Int, val population: Int) {
        /** Saturation and lightness, 0..1. */
        val hsl: FloatArray = hsl(rgb)
    }

    fun getDominantColor(defaultColor: Int): Int = swatches.maxByOrNull { it.population }?.rgb ?: defaultColor

    fun getVibrantColor(defaultColor: Int): Int {
        val top = swatches.maxOfOrNull { it.population } ?: return defaultColor
        return swatches
            .filter { it.hsl[0] >= 0.35f && it.hsl[1] in 0.3f..0.7f }
            .maxByOrNull { s ->
                s.hsl[0] * 3f + (1f - abs(s.hsl[1] - 0.5f)) * 6f + s.population.toFloat() / top
            }?.rgb ?: defaultColor
    }

    class Builder internal constructor(private val bitmap: Bitmap) {
        private var maxColors = 16

        fun maximumColorCount(colors: Int): Builder = apply { maxColors = colors }

        /**
         * Counts pixels into fixed boxes of 4 bits per channel on a sampled grid, where the
         * library's Palette splits a downscaled bitmap's colours by median cut, and its default
         * filter also drops near-red skin tones, which this stub keeps.
         */
        fun generate(): Palette {
            // Sample at most about 100x100 pixels.
            val step = max(1, max(bitmap.width, bitmap.height) / 100)
            val row = IntArray(bitmap.width)
            // Boxes of 4 bits per channel: count and channel sums per box.
            val count = IntArray(4096)
            val sums = LongArray(4096 * 3)
            for (y in 0 until bitmap.height step step) {
                bitmap.getPixels(row, 0, bitmap.width, 0, y, bitmap.width, 1)
                for (x in row.indices step step) {
                    val c = row[x]
                    if ((c ushr 24) < 128) continue
                    val r = (c shr 16) and 0xff
                    val g = (c shr 8) and 0xff
                    val b = c and 0xff
                    // Near-black and near-white pixels say nothing of the picture's colour.
                    val l = (max(r, max(g, b)) + min(r, min(g, b))) / 510f
                    if (l < 0.05f || l > 0.95f) continue
                    val box = ((r shr 4) shl 8) or ((g shr 4) shl 4) or (b shr 4)
                    count[box]++
                    sums[box * 3] += r.toLong()
                    sums[box * 3 + 1] += g.toLong()
                    sums[box * 3 + 2] += b.toLong()
                }
            }
            val swatches = count.indices.filter { count[it] > 0 }
                .sortedByDescending { count[it] }
                .take(maxColors)
                .map { box ->
                    val n = count[box]
                    val rgb = (0xff shl 24) or ((sums[box * 3] / n).toInt() shl 16) or
                        ((sums[box * 3 + 1] / n).toInt() shl 8) or (sums[box * 3 + 2] / n).toInt()
                    Swatch(rgb, n)
                }
            return Palette(swatches)
        }
    }

    companion object {
        fun from(bitmap: Bitmap): Builder = Builder(bitmap)

        private fun hsl(rgb: Int): FloatArray {
            val r = ((rgb shr 16) and 0xff) / 255f
            val g = ((rgb shr 8) and 0xff) / 255f
            val b = (rgb and 0xff) / 255f
            val hi = max(r, max(g, b))
            val lo = min(r, min(g, b))
            val l = (hi + lo) / 2f
            val d = hi - lo
            val s = if (d == 0f) 0f else d / (1f - abs(2f * l - 1f))
            return floatArrayOf(s, l)
        }
    }
}
