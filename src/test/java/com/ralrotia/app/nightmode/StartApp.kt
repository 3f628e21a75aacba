/*
 * Renders the launched main screen to a PNG. The overlay permission is granted so that no dialog
 * covers the screen, and MainActivity is built through its lifecycle. The screen is drawn once the
 * animation has loaded and run for one second, and the screen-size qualifier fixes the size that
 * is captured.
 */
package com.ralrotia.app.nightmode

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.ralrotia.app.nightmode.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSettings
import java.io.File
import java.time.Duration

/**
 * The README's start command: launches MainActivity under Robolectric, as the launcher would with
 * the overlay permission granted, and writes its screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @Test
    fun start() {
        ShadowSettings.setCanDrawOverlays(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The Lottie composition loads off the main thread, so the wait keeps idling the looper
        // until the composition is set.
        awaitUntil { activity.binding.animationView.composition != null }
        // Advances the animation by one second before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val screen = activity.window.decorView
        // The bitmap is sized to the decor view after layout.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory. The PNG format ignores the quality
        // argument.
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
