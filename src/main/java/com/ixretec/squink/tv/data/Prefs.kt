/*
 * Keeps the app's settings in one private SharedPreferences file; every property reads its key
 * with a default and saves through apply, which writes to disk in the background.
 */
package com.ixretec.squink.tv.data

import android.content.Context
import android.content.SharedPreferences

/** The app's saved settings: the server, the sign-in and the photo options. [init] runs at start. */
object Prefs {
    /**
     * Reading any property before init throws, because this lateinit field is still unassigned.
     */
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        // The application context is used, so no activity is held after init returns.
        prefs = context.applicationContext.getSharedPreferences("squink", Context.MODE_PRIVATE)
    }

    /**
     * Storing null removes the key, so the getter then returns null again.
     */
    var host: String?
        get() = prefs.getString("host", null)
        set(v) = prefs.edit().putString("host", v).apply()

    var port: Int
        get() = prefs.getInt("port", 8730)
        set(v) = prefs.edit().putInt("port", v).apply()

    var token: String?
        get() = prefs.getString("token", null)
        set(v) = prefs.edit().putString("token", v).apply()

    var username: String?
        get() = prefs.getString("username", null)
        set(v) = prefs.edit().putString("username", v).apply()

    var slideshowSeconds: Int
        get() = prefs.getInt("slideshow_seconds", 7)
        set(v) = prefs.edit().putInt("slideshow_seconds", v).apply()

    /** 0 means the screensaver is off. */
    var screensaverMinutes: Int
        get() = prefs.getInt("screensaver_minutes", 0)
        set(v) = prefs.edit().putInt("screensaver_minutes", v).apply()
}
