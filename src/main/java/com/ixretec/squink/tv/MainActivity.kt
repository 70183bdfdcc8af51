package com.ixretec.squink.tv

import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.ixretec.squink.tv.cast.RemoteLink
import com.ixretec.squink.tv.data.ApiClient
import com.ixretec.squink.tv.data.MemCache
import com.ixretec.squink.tv.data.Prefs
import com.ixretec.squink.tv.screens.AlbumDetailScreen
import com.ixretec.squink.tv.screens.AppsScreen
import com.ixretec.squink.tv.screens.ConnectScreen
import com.ixretec.squink.tv.screens.HomeScreen
import com.ixretec.squink.tv.screens.LoginScreen
import com.ixretec.squink.tv.screens.MovieDetailScreen
import com.ixretec.squink.tv.screens.MoviesScreen
import com.ixretec.squink.tv.screens.MusicScreen
import com.ixretec.squink.tv.screens.PhotoViewerScreen
import com.ixretec.squink.tv.screens.PhotosScreen
import com.ixretec.squink.tv.screens.PlayerScreen
import com.ixretec.squink.tv.screens.SeriesDetailScreen
import com.ixretec.squink.tv.screens.SettingsScreen
import com.ixretec.squink.tv.screens.TvShowsScreen
import com.ixretec.squink.tv.ui.ContentFocus
import com.ixretec.squink.tv.ui.NavTab
import com.ixretec.squink.tv.ui.ScreenBackground
import com.ixretec.squink.tv.ui.setPending
import com.ixretec.squink.tv.ui.TopNav
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The top-level tab a screen belongs to; detail screens map to their section's tab. */
private fun tabFor(screen: Screen): NavTab = when (screen) {
    // Login and Connect have no tab and fall through to HOME via else.
    Screen.Home -> NavTab.HOME
    is Screen.Movies, is Screen.MovieDetail -> NavTab.MOVIES
    is Screen.TvShows, is Screen.SeriesDetail -> NavTab.TV
    Screen.Music, is Screen.AlbumDetail -> NavTab.MUSIC
    Screen.Photos, is Screen.PhotoViewer -> NavTab.PHOTOS
    Screen.Apps -> NavTab.APPS
    Screen.Settings -> NavTab.SETTINGS
    else -> NavTab.HOME
}

/**
 * Returns only root screens; with no else branch, adding a NavTab fails to compile until mapped
 * here.
 */
private fun screenFor(tab: NavTab): Screen = when (tab) {
    NavTab.HOME -> Screen.Home
    NavTab.MOVIES -> Screen.Movies
    NavTab.TV -> Screen.TvShows
    NavTab.MUSIC -> Screen.Music
    NavTab.PHOTOS -> Screen.Photos
    NavTab.APPS -> Screen.Apps
    NavTab.SETTINGS -> Screen.Settings
}

/**
 * The app's start: picks the first screen from the saved server and token, and joins the screens
 * with a back stack under the top navigation.
 */
class MainActivity : ComponentActivity() {
    // The back stack; its last entry is on screen.
    private var stack by mutableStateOf(listOf<Screen>(Screen.Connect))

    // One focus memory per tab, kept here so it survives navigation.
    private val focusMemories = mutableMapOf<NavTab, MutableMap<String, String>>()

    private fun memory(tab: NavTab) = focusMemories.getOrPut(tab) { mutableMapOf() }

    // Counts key events; each one restarts the screensaver's idle countdown.
    private var keyPresses by mutableIntStateOf(0)

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        keyPresses++
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Prefs.init(this)
        val host = Prefs.host
        val token = Prefs.token
        if (host != null) ApiClient.configure(host, Prefs.port, token)
        stack = listOf(
            when {
                host == null -> Screen.Connect
                token == null -> Screen.Login
                else -> Screen.Home
            },
        )
        setContent {
            val scope = rememberCoroutineScope()
            // Signed in at start: learn the server's local address as after a sign-in.
            LaunchedEffect(Unit) { if (host != null && token != null) { learnFallback(scope); RemoteLink.connect(this@MainActivity, Build.MODEL) } }
            // Back pops the stack; at the root it is not handled, so the app is left.
            BackHandler(enabled = stack.size > 1) { back() }
            LaunchedEffect(keyPresses) { screensaverAfterIdle() }
            ScreenBackground {
                val screen = stack.last()
                if (screen is Screen.Connect || screen is Screen.Login || screen is Screen.PhotoViewer || screen is Screen.Player) {
                    Route(screen, scope)
                } else {
                    Column(Modifier.fillMaxSize()) {
                        TopNav(
                            active = tabFor(screen),
                            username = Prefs.username,
                            onFocusNavigate = { showTab(it) },
                            onClickNavigate = { ContentFocus.forceContentFocus(); showTab(it) },
                            onExit = { finish() },
                        )
                        Box(Modifier.fillMaxWidth().weight(1f)) { Route(screen, scope) }
                    }
                }
            }
        }
    }

    /** Each Screen to its composable, one route per line or block. */
    @Composable
    private fun Route(screen: Screen, scope: CoroutineScope) {
        when (screen) {
            Screen.Connect -> ConnectScreen(onConnected = { host, port -> connected(host, port) })
            Screen.Login -> LoginScreen(onLoggedIn = { signedIn(it, scope) }, onChangeServer = { go(Screen.Connect) })
            Screen.Home -> HomeScreen(
                focusMemory = memory(NavTab.HOME),
                onPlay = { kind, id, title, resumeAt -> play(kind, id, title, resumeAt) },
                onOpenMovie = { go(Screen.MovieDetail(it)) },
                onOpenSeries = { id, title -> go(Screen.SeriesDetail(id, title)) },
                onOpenAlbum = { id, title -> go(Screen.AlbumDetail(id, title)) },
            )
            Screen.Movies -> MoviesScreen(memory(NavTab.MOVIES), onOpenMovie = { go(Screen.MovieDetail(it)) })
            is Screen.MovieDetail -> MovieDetailScreen(screen.movieId, onPlay = { kind, id, title, resumeAt -> play(kind, id, title, resumeAt) })
            Screen.TvShows -> TvShowsScreen(memory(NavTab.TV), onOpenSeries = { id, title -> go(Screen.SeriesDetail(id, title)) })
            is Screen.SeriesDetail -> SeriesDetailScreen(screen.seriesId, screen.title, onPlayEpisode = { id, title, resume -> play("episode", id, title, resume ?: 0.0) })
            Screen.Music -> MusicScreen(memory(NavTab.MUSIC), onOpenAlbum = { id, title -> go(Screen.AlbumDetail(id, title)) }, onBack = { back() })
            is Screen.AlbumDetail -> AlbumDetailScreen(screen.albumId, screen.title, onPlayJukebox = { go(Screen.Music) })
            Screen.Photos -> PhotosScreen(
                memory(NavTab.PHOTOS),
                onViewPhoto = { index, photos -> go(Screen.PhotoViewer(index, photos, slideshow = false)) },
                onStartSlideshow = { scope.launch { openSlideshow(screensaver = false) } },
            )
            is Screen.PhotoViewer -> PhotoViewerScreen(
                photos = screen.photos,
                startIndex = screen.index,
                autoPlay = screen.slideshow,
                slideshowSeconds = Prefs.slideshowSeconds,
                screensaver = screen.screensaver,
                onExit = { back() },
            )
            Screen.Apps -> AppsScreen()
            Screen.Settings -> SettingsScreen(onSignOut = { signOut() }, onChangeServer = { MemCache.clear(); go(Screen.Connect) })
            is Screen.Player -> PlayerScreen(screen.kind, screen.id, screen.title, screen.resumeAt, onBack = { back() })
        }
    }

    /** Opens the server's slideshow photos in the viewer, slideshow on. */
    private suspend fun openSlideshow(screensaver: Boolean) {
        runCatching { ApiClient.photoSlideshow() }.onSuccess { go(Screen.PhotoViewer(0, it, slideshow = true, screensaver = screensaver)) }
    }

    /** After Prefs.screensaverMinutes (0 = off) with no key pressed, opens the slideshow as the
     *  screensaver, unless a photo viewer or the player is on screen. */
    private suspend fun screensaverAfterIdle() {
        val minutes = Prefs.screensaverMinutes
        if (minutes <= 0) return
        delay(minutes * 60_000L)
        val top = stack.last()
        if (top !is Screen.PhotoViewer && top !is Screen.Player) openSlideshow(screensaver = true)
    }

    /** Shows [screens], the last on top; the focus the old screen left for Down on a tab goes with it. */
    private fun show(screens: List<Screen>) {
        ContentFocus.setPending(null)
        stack = screens
    }

    /** Opens [screen] above the current one; content opened by a click takes focus. */
    private fun go(screen: Screen) {
        ContentFocus.forceContentFocus()
        show(stack + screen)
    }

    /** Starts a new stack at [screen]. */
    private fun reset(screen: Screen) {
        show(listOf(screen))
    }

    private fun back() {
        if (stack.size > 1) show(stack.dropLast(1)) else finish()
    }

    /** A tab's root screen, above Home so that Back returns there. */
    private fun showTab(tab: NavTab) {
        val root = screenFor(tab)
        show(if (root == Screen.Home) listOf(root) else listOf(Screen.Home, root))
    }

    private fun connected(host: String, port: Int) {
        RemoteLink.close()
        ApiClient.configure(host, port, null)
        Prefs.host = host
        Prefs.port = port
        Prefs.token = null
        MemCache.clear()
        reset(Screen.Login)
    }

    private fun signedIn(token: String, scope: CoroutineScope) {
        ApiClient.token = token
        Prefs.token = token
        reset(Screen.Home)
        learnFallback(scope)
        RemoteLink.connect(this, Build.MODEL)
    }

    /** Registers the server's local address as the fallback for the configured one. */
    private fun learnFallback(scope: CoroutineScope) {
        scope.launch {
            runCatching { ApiClient.learnRemoteAddress() }.onSuccess { address ->
                ApiClient.setFallback(address.substringBeforeLast(":"), address.substringAfterLast(":").toIntOrNull() ?: Prefs.port)
            }
        }
    }

    private fun signOut() {
        RemoteLink.close()
        Prefs.token = null
        ApiClient.token = null
        MemCache.clear()
        reset(Screen.Login)
    }

    /** Plays [kind] [id] from [resumeAt] seconds on the full-screen player. */
    private fun play(kind: String, id: String, title: String, resumeAt: Double) {
        go(Screen.Player(kind, id, title, resumeAt))
    }
}
