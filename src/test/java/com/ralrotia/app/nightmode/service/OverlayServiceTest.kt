/*
 * Robolectric tests of OverlayService and the night-mode tile. They cover adding the padded
 * overlay with the stored dimming, blue-light and colour values, the notification's four buttons,
 * and the adjust dialog's seek bars and five-second auto-hide. They also cover keeping the overlay
 * through a configuration change, and the tile toggling night mode and the service. The overlay
 * view and the dialog are read from OverlayService's static fields.
 */
package com.ralrotia.app.nightmode.service

import android.app.Application
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Looper
import android.service.quicksettings.Tile
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import app.nightmode.util.SettingsManager.SettingsKeys
import com.ralrotia.app.nightmode.R
import com.ralrotia.app.nightmode.awaitUntil
import com.ralrotia.app.nightmode.resetStore
import com.ralrotia.app.nightmode.stored
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OverlayServiceTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetStore(app) {
        // Dimming and blue light are percentages on the seek bars' 0 to 100 scale. The colour is
        // an index into the service's list of temperature colours.
        it[SettingsKeys.DIMMING_KEY] = 50
        it[SettingsKeys.BLUE_LIGHT_KEY] = 20
        it[SettingsKeys.COLOR_KEY] = 4
    }

    /**
     * True while the overlay view is among the views held by the window manager's shadow.
     */
    private fun overlayIsAdded(service: OverlayService) =
        Shadow.extract<ShadowWindowManagerImpl>(service.windowManager).views.contains(OverlayService.overlayView)

    private fun stoppedService() = shadowOf(app).nextStoppedService?.component?.className

    @Test
    fun startAddsThePaddedOverlayWithStoredValuesAndPostsTheNotification() {
        // startCommand with flags 0 and start id 1 runs the start path after create.
        val service = Robolectric.buildService(OverlayService::class.java).create().startCommand(0, 1).get()
        val view = OverlayService.overlayView
        assertTrue(overlayIsAdded(service))
        val params = view.layoutParams as WindowManager.LayoutParams
        val bounds = service.windowManager.currentWindowMetrics.bounds
        // The overlay is 2000 px larger than the window bounds in each dimension.
        assertEquals(bounds.width() + 2000, params.width)
        assertEquals(bounds.height() + 2000, params.height)
        // 77 is the id of the foreground notification that the service posts.
        assertEquals(77, shadowOf(service).lastForegroundNotificationId)

        // Colour index 4 resolves to temperature_1000K.
        val color = ContextCompat.getColor(app, R.color.temperature_1000K)
        // The expected values are the stored percentages read back on a 255 scale: 50 → 0.5 →
        // 127/255 and 20 → 0.2 → 51/255. The test waits for them because they arrive from the
        // store asynchronously.
        awaitUntil { view.getBrightness() == 127 / 255F && view.getFilterIntensity() == 51 / 255F && view.getFilterColor() == color }
    }

    @Test
    fun notificationButtonsPausePlayAdjustAndStop() {
        val service = Robolectric.buildService(OverlayService::class.java).create().get()
        fun press(button: android.app.PendingIntent) {
            button.send()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Pause hides the overlay, play shows it, more opens the adjust dialog and stop stops the
        // service. The looper is idled after each send so the intent is delivered.
        press(service.pausePendingIntent)
        assertEquals(View.GONE, OverlayService.overlayView.visibility)
        press(service.playPendingIntent)
        assertEquals(View.VISIBLE, OverlayService.overlayView.visibility)
        press(service.morePendingIntent)
        assertTrue(OverlayService.dialog.isShowing)
        press(service.stopPendingIntent)
        assertEquals(OverlayService::class.java.name, stoppedService())
    }

    @Test
    fun adjustDialogShowsStoredValuesStoresMovesAndHidesAfterFiveSecondsEachTime() {
        val service = Robolectric.buildService(OverlayService::class.java).create().get()
        val dialog = OverlayService.dialog
        dialog.show()
        val dimming = dialog.findViewById<SeekBar>(R.id.dimming_seekbar)!!
        val blueLight = dialog.findViewById<SeekBar>(R.id.blue_light_seekbar)!!
        // The seek bars start at the stored values.
        awaitUntil { dimming.progress == 50 && blueLight.progress == 20 }

        // Moving both bars stores the new values.
        dimming.progress = 60
        blueLight.progress = 35
        awaitUntil { stored(app, SettingsKeys.DIMMING_KEY) == 60 && stored(app, SettingsKeys.BLUE_LIGHT_KEY) == 35 }

        // The hide runnable is posted 5000 ms after the dialog is shown. The dialog is still
        // showing at 4900 ms and gone after 5100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900))
        assertTrue(dialog.isShowing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertFalse(dialog.isShowing)

        // Showing the dialog again from the notification re-arms the 5000 ms hide, because the
        // show listener runs on every show.
        service.morePendingIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.isShowing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun configurationChangeKeepsTheOverlayAndDestroyRemovesIt() {
        val controller = Robolectric.buildService(OverlayService::class.java).create()
        val service = controller.get()
        val params = OverlayService.overlayView.layoutParams
        // A landscape configuration must neither remove the overlay nor change its layout width.
        service.onConfigurationChanged(Configuration().apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertTrue(overlayIsAdded(service))
        assertEquals(params.width, OverlayService.overlayView.layoutParams.width)
        // Destroying the service removes the overlay from the window manager.
        controller.destroy()
        assertFalse(overlayIsAdded(service))
    }

    @Test
    fun tileShowsTheNightModeAndTapsToggleItAndTheService() {
        ShadowSettings.setCanDrawOverlays(true)
        val uiModeManager = app.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        val tile = Robolectric.buildService(NightModeTile::class.java).create().get()
        tile.onStartListening()
        // The store holds no night mode, so the tile starts inactive.
        assertEquals(Tile.STATE_INACTIVE, tile.qsTile.state)

        // Each tap flips the tile state, starts or stops OverlayService and stores the new night
        // mode. The store write and the UI mode change are waited for.
        tile.onClick()
        assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)
        assertEquals(OverlayService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        awaitUntil { stored(app, SettingsKeys.NIGHT_MODE_KEY) == true && uiModeManager.nightMode == UiModeManager.MODE_NIGHT_YES }

        tile.onClick()
        assertEquals(Tile.STATE_INACTIVE, tile.qsTile.state)
        assertEquals(OverlayService::class.java.name, stoppedService())
        awaitUntil { stored(app, SettingsKeys.NIGHT_MODE_KEY) == false }
    }
}
