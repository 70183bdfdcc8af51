// Stands in for the ComposeView that androidx.activity.compose.setContent puts into the Activity on
// Android (Compose for Android and androidx.activity are not served). It owns a Compose desktop
// ImageComposeScene sized to the view (1280x720 before the view has a size), with LocalContext = the
// Activity; it runs composition, effects and frames on the main looper, draws the scene's last frame,
// and turns Android key events into Compose ones: an arrow nobody takes moves focus, DPAD_CENTER
// falls back to Enter, and Back goes to the focused composable, an open Dialog, the BackHandlers,
// then finishes the Activity.
package androidx.activity.compose

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent as AndroidKeyEvent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocal
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.focus.FocusDirection as Direction
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Delay
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image
import org.jetbrains.skia.ImageInfo
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.coroutines.CoroutineContext

@OptIn(InternalComposeUiApi::class)
class ComposeHostView internal constructor(private val activity: ComponentActivity) : View(activity) {
    private val main = Handler(Looper.getMainLooper())
    private var content: @Composable () -> Unit = {}
    internal var scene: ImageComposeScene? = null
    private var focusManager: FocusManager? = null
    private var image: Image? = null
    private var closed = false
    private var backTaken = false
    private var centreAsEnter = false
    private val sceneBack = SceneBack()
    private val typedSource = object : java.awt.Component() {}

    private val ticker = object : Runnable {
        override fun run() {
            if (closed) return
            frameIfNeeded()
            main.postDelayed(this, FRAME_MS)
        }
    }

    init {
        isFocusable = true
        isFocusableInTouchMode = true
        main.post(ticker)
    }

    internal fun setContent(content: @Composable () -> Unit) {
        this.content = content
        scene?.setContent { Root(content) }
    }

    @Composable
    private fun Root(content: @Composable () -> Unit) {
        CompositionLocalProvider(LocalContext provides activity) {
            focusManager = LocalFocusManager.current
            val owner = SceneBack.ownerLocal.current
            DisposableEffect(owner) {
                sceneBack.attach(owner)
                onDispose { sceneBack.detach() }
            }
            content()
        }
    }

    private var sceneWidth = 0
    private var sceneHeight = 0

    private fun scene(): ImageComposeScene = scene ?: run {
        sceneWidth = if (width > 0) width else 1280
        sceneHeight = if (height > 0) height else 720
        ImageComposeScene(sceneWidth, sceneHeight, Density(resources.displayMetrics.density), MainLooperDispatcher(main)) {
            Root(content)
        }.also { scene = it }
    }

    // The scene's image has a fixed size: a new window size gets a new scene with the same content.
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val s = scene ?: return
        if (w == sceneWidth && h == sceneHeight) return
        s.close()
        scene = null
        frame()
    }

    /** Renders a frame now, at the main looper's clock (nothing once the Activity is destroyed). */
    fun frame() {
        if (closed) return
        val s = scene()
        Snapshot.sendApplyNotifications()
        val next = s.render(SystemClock.uptimeMillis() * 1_000_000L)
        image?.close()
        image = next
        invalidate()
    }

    private fun frameIfNeeded() {
        Snapshot.sendApplyNotifications()
        if (scene?.hasInvalidations() != false) frame()
    }

    /** Presses and releases an Android key (KeyEvent.KEYCODE_*) through the Activity, then renders. */
    fun pressKey(keyCode: Int) {
        val now = SystemClock.uptimeMillis()
        activity.dispatchKeyEvent(AndroidKeyEvent(now, now, AndroidKeyEvent.ACTION_DOWN, keyCode, 0))
        activity.dispatchKeyEvent(AndroidKeyEvent(now, now, AndroidKeyEvent.ACTION_UP, keyCode, 0))
        frame()
    }

    /** Types the text into the focused text field, one character at a time, then renders. */
    fun typeText(text: String) {
        frameIfNeeded()
        for (c in text) typed(c)
        frame()
    }

    /** The current frame as PNG bytes. */
    fun screenshot(): ByteArray {
        check(!closed) { "The Activity is destroyed" }
        frameIfNeeded()
        return image!!.encodeToData(EncodedImageFormat.PNG)!!.bytes
    }

    fun renderToPng(file: File) = file.writeBytes(screenshot())

    internal fun close() {
        if (closed) return
        closed = true
        main.removeCallbacks(ticker)
        image?.close()
        image = null
        scene?.close()
        scene = null
    }

    override fun onDraw(canvas: Canvas) {
        val img = image ?: return
        val skia = org.jetbrains.skia.Bitmap()
        skia.allocPixels(ImageInfo(img.width, img.height, ColorType.BGRA_8888, ColorAlphaType.UNPREMUL))
        img.readPixels(skia, 0, 0)
        val argb = IntArray(img.width * img.height)
        ByteBuffer.wrap(skia.readPixels()!!).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(argb)
        skia.close()
        val bitmap = Bitmap.createBitmap(argb, img.width, img.height, Bitmap.Config.ARGB_8888)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
    }

    override fun dispatchKeyEvent(event: AndroidKeyEvent): Boolean {
        if (closed) return false
        frameIfNeeded()
        val s = scene()
        val down = event.action == AndroidKeyEvent.ACTION_DOWN
        val type = if (down) KeyEventType.KeyDown else KeyEventType.KeyUp
        if (event.keyCode == AndroidKeyEvent.KEYCODE_BACK) return back(s, down)
        val key = KEYS[event.keyCode] ?: letter(event.keyCode) ?: return super.dispatchKeyEvent(event)
        // As on Android, a D-pad arrow moves focus out of a focused text field instead of its cursor.
        if (DIRECTIONS[key] != null && textFieldFocused()) {
            val moved = down && layerFocusManager()?.moveFocus(DIRECTIONS.getValue(key)) == true
            frame()
            return moved
        }
        val codePoint = event.unicodeChar
        var handled: Boolean
        if (key == Key.DirectionCenter && (centreAsEnter && !down)) {
            handled = s.sendKeyEvent(KeyEvent(Key.Enter, type))
        } else {
            handled = s.sendKeyEvent(KeyEvent(key, type, codePoint))
            // Compose desktop's clickable answers Enter, not the D-pad centre.
            if (key == Key.DirectionCenter && down) {
                centreAsEnter = !handled
                if (!handled) handled = s.sendKeyEvent(KeyEvent(Key.Enter, type))
            }
        }
        if (down && codePoint != 0 && !Character.isISOControl(codePoint)) handled = typed(codePoint.toChar()) || handled
        if (down && !handled) {
            val direction = DIRECTIONS[key]
            if (direction != null) handled = layerFocusManager()?.moveFocus(direction) == true
        }
        frame()
        return handled
    }

    /** The focus manager of the layer holding the focus (an open Dialog has its own), else the root's. */
    private fun layerFocusManager(): FocusManager? = runCatching {
        val inner = ImageComposeScene::class.java.getDeclaredField("scene").apply { isAccessible = true }
        val manager = (inner.get(scene()) as androidx.compose.ui.scene.ComposeScene).focusManager
        val owner = manager.javaClass.getDeclaredField("focusOwner").apply { isAccessible = true }
        (owner.get(manager) as () -> Any?).invoke() as FocusManager
    }.getOrNull() ?: focusManager

    private fun back(s: ImageComposeScene, down: Boolean): Boolean {
        if (down) {
            backTaken = s.sendKeyEvent(KeyEvent(Key.Back, KeyEventType.KeyDown))
            return true
        }
        val taken = s.sendKeyEvent(KeyEvent(Key.Back, KeyEventType.KeyUp)) || backTaken
        // An open Dialog (a second layer of the scene) listens for back on the scene's navigation events.
        if (!taken && s.semanticsOwners.size > 1) {
            sceneBack.back()
        } else if (!taken) {
            @Suppress("DEPRECATION")
            activity.onBackPressed()
        }
        frame()
        return true
    }

    private fun typed(c: Char): Boolean {
        val awt = java.awt.event.KeyEvent(typedSource, java.awt.event.KeyEvent.KEY_TYPED, 0L, 0, java.awt.event.KeyEvent.VK_UNDEFINED, c)
        return scene().sendKeyEvent(KeyEvent(Key.Unknown, KeyEventType.Unknown, c.code, nativeEvent = awt))
    }

    private companion object {
        const val FRAME_MS = 16L

        val KEYS = mapOf(
            AndroidKeyEvent.KEYCODE_DPAD_UP to Key.DirectionUp,
            AndroidKeyEvent.KEYCODE_DPAD_DOWN to Key.DirectionDown,
            AndroidKeyEvent.KEYCODE_DPAD_LEFT to Key.DirectionLeft,
            AndroidKeyEvent.KEYCODE_DPAD_RIGHT to Key.DirectionRight,
            AndroidKeyEvent.KEYCODE_DPAD_CENTER to Key.DirectionCenter,
            AndroidKeyEvent.KEYCODE_ENTER to Key.Enter,
            AndroidKeyEvent.KEYCODE_ESCAPE to Key.Escape,
            AndroidKeyEvent.KEYCODE_DEL to Key.Backspace,
            AndroidKeyEvent.KEYCODE_SPACE to Key.Spacebar,
            AndroidKeyEvent.KEYCODE_MEDIA_PLAY_PAUSE to Key.MediaPlayPause,
            AndroidKeyEvent.KEYCODE_MEDIA_PLAY to Key.MediaPlay,
        )

        val DIRECTIONS = mapOf(
            Key.DirectionUp to Direction.Up,
            Key.DirectionDown to Direction.Down,
            Key.DirectionLeft to Direction.Left,
            Key.DirectionRight to Direction.Right,
        )

        /** KEYCODE_0..9 and KEYCODE_A..Z as Compose's keys, which on desktop carry AWT's key codes. */
        fun letter(keyCode: Int): Key? = when (keyCode) {
            in AndroidKeyEvent.KEYCODE_0..AndroidKeyEvent.KEYCODE_9 -> Key((java.awt.event.KeyEvent.VK_0 + keyCode - AndroidKeyEvent.KEYCODE_0).toLong())
            in AndroidKeyEvent.KEYCODE_A..AndroidKeyEvent.KEYCODE_Z -> Key((java.awt.event.KeyEvent.VK_A + keyCode - AndroidKeyEvent.KEYCODE_A).toLong())
            else -> null
        }
    }
}

/**
 * Sends back to the scene's navigation event handlers, such as an open Dialog, through Compose desktop's
 * BackNavigationEventInput. The navigationevent library is on the run-time class path only, so it is
 * reached by reflection.
 */
private class SceneBack {
    private val inputType = Class.forName("androidx.navigationevent.NavigationEventInput")
    private val input = Class.forName("androidx.compose.ui.navigationevent.BackNavigationEventInput").getConstructor().newInstance()
    private var dispatcher: Any? = null

    fun attach(owner: Any?) {
        detach()
        val d = owner?.javaClass?.getMethod("getNavigationEventDispatcher")?.invoke(owner) ?: return
        d.javaClass.getMethod("addInput", inputType).invoke(d, input)
        dispatcher = d
    }

    fun detach() {
        dispatcher?.let { it.javaClass.getMethod("removeInput", inputType).invoke(it, input) }
        dispatcher = null
    }

    fun back() {
        inputType.getDeclaredMethod("dispatchOnBackCompleted").apply { isAccessible = true }.invoke(input)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        val ownerLocal = Class.forName("androidx.navigationevent.compose.LocalNavigationEventDispatcherOwner")
            .getDeclaredField("LocalNavigationEventDispatcherOwner").apply { isAccessible = true }
            .get(null) as CompositionLocal<Any?>
    }
}

/** Runs coroutines, and their delays, on the main looper, so Robolectric's clock drives them. */
@OptIn(InternalCoroutinesApi::class, ExperimentalCoroutinesApi::class)
private class MainLooperDispatcher(private val main: Handler) : CoroutineDispatcher(), Delay {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        main.post(block)
    }

    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        val resume = Runnable { with(continuation) { resumeUndispatched(Unit) } }
        main.postDelayed(resume, timeMillis)
        continuation.invokeOnCancellation { main.removeCallbacks(resume) }
    }

    override fun invokeOnTimeout(timeMillis: Long, block: Runnable, context: CoroutineContext): DisposableHandle {
        main.postDelayed(block, timeMillis)
        return DisposableHandle { main.removeCallbacks(block) }
    }
}
