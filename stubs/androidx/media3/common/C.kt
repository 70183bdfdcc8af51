// Stands in for androidx.media3.common.C (media3 is not served): the "no time known" value.
package androidx.media3.common

object C {
    const val TIME_UNSET = Long.MIN_VALUE + 1
}
