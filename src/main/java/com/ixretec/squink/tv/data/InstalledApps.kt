package com.ixretec.squink.tv.data

import android.content.Context
import android.content.Intent
import androidx.core.graphics.drawable.toBitmap

/**
 * Finds the streaming / music apps installed on this TV box, for the Home
 * tiles.
 *
 * Only packages in a fixed allowlist are surfaced; anything else the box
 * happens to have installed is filtered out.
 *
 * Banners (or icons, when there is no banner) are rasterised to [Bitmap]s
 * here and returned in the immutable [TvApp] model.
 */
object InstalledApps {

    // Allowlist of package ids shown on the Home row.
    private val ALLOWED = setOf(
        "com.netflix.ninja",
        "com.amazon.firebat",
        "au.com.stan.and",
        "com.cbs.ca",
        "com.disney.disneyplus",
        "com.hbo.hbonow",
        "com.amazon.firetv.youtube",
        "com.apple.atve.amazon.appletv",
        "com.sbs.ondemand.tv",
        "au.com.ninenow.ctv",
        "au.com.tenplay",
        "com.swm.live",
        "au.com.streamotion.ctv.kayo",
        "com.spotify.tv.android",
        "com.amazon.bueller.music",
        "com.amazon.smarthomemapviewapp"
    )

    /**
     * Query installed Leanback launcher apps and keep only those in [ALLOWED],
     * one per package, sorted by label.
     * Blocking — call from a background thread.
     */
    fun streamingApps(context: Context): List<TvApp> {
        val pm = context.packageManager
        val launchIntent = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
        // A failing package query yields an empty list rather than an exception.
        val activities = runCatching {
            pm.queryIntentActivities(launchIntent, 0)
        }.getOrDefault(emptyList())

        // One package can expose several Leanback activities; distinctBy keeps the first per
        // package, so each app gets one tile.
        return activities
            .filter { it.activityInfo.packageName in ALLOWED }
            .distinctBy { it.activityInfo.packageName }
            .mapNotNull { ri ->
                runCatching {
                    // A banner is preferred over the icon; isBanner records which one the bitmap
                    // came from.
                    val banner = ri.activityInfo.loadBanner(pm)
                    val drawable = banner
                        ?: ri.loadIcon(pm)
                    // A failure while loading the label or image drops only this app, via
                    // mapNotNull.
                    TvApp(
                        packageName = ri.activityInfo.packageName,
                        label = ri.loadLabel(pm).toString(),
                        banner = drawable?.toBitmap(),
                        isBanner = banner != null
                    )
                }.getOrNull()
            }
            .sortedBy { it.label.lowercase() }
    }

    /** Open [packageName] on this device, preferring its Leanback entry point. */
    fun launch(context: Context, packageName: String) {
        val pm = context.packageManager
        // Falls back to the ordinary launcher intent; with neither available, launching silently
        // does nothing.
        val intent = pm.getLeanbackLaunchIntentForPackage(packageName)
            ?: pm.getLaunchIntentForPackage(packageName)
            ?: return
        // NEW_TASK is needed when context is not an Activity; a failed start is ignored.
        runCatching { context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    }
}
