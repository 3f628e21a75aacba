/*
 * Robolectric tests of MainActivity. With the overlay permission, it shows the settings fragment,
 * plays the header animation into its looping frame range and shows no dialog. Without the
 * permission, its dialog either opens the system overlay settings for the app's package or
 * finishes the activity. The store is cleared before each test.
 */
package com.ralrotia.app.nightmode.ui

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import app.nightmode.ui.listeners.AnimationEndListener
import app.nightmode.ui.listeners.SettingsFragment
import com.airbnb.lottie.LottieAnimationView
import com.ralrotia.app.nightmode.R
import com.ralrotia.app.nightmode.awaitUntil
import com.ralrotia.app.nightmode.resetStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() = resetStore(RuntimeEnvironment.getApplication())

    /**
     * Reaches through private fields of LottieAnimationView, its drawable and the animator's
     * superclass to read the registered animator listeners, which no public getter exposes.
     */
    private fun animatorListeners(view: LottieAnimationView): Set<*> {
        val drawable = LottieAnimationView::class.java.getDeclaredField("lottieDrawable")
            .apply { isAccessible = true }.get(view)
        val animator = drawable.javaClass.getDeclaredField("animator").apply { isAccessible = true }.get(drawable)
        return animator.javaClass.superclass.getDeclaredField("listeners")
            .apply { isAccessible = true }.get(animator) as Set<*>
    }

    @Test
    fun launchShowsSettingsAndLoopsTheAnimationEnd() {
        ShadowSettings.setCanDrawOverlays(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val fragment = activity.supportFragmentManager.findFragmentById(R.id.settings_container) as SettingsFragment
        // Finding the night_mode preference shows that the fragment's preference screen was
        // inflated.
        assertNotNull(fragment.findPreference("night_mode"))

        val view = activity.binding.animationView
        // The composition loads asynchronously. Three seconds of looper time then let the first
        // play finish.
        awaitUntil { view.composition != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // After the first play, the frame range is 0 to 30 and the AnimationEndListener is no
        // longer registered.
        assertEquals(0f, view.minFrame)
        assertEquals(30, view.maxFrame.toInt())
        assertFalse(animatorListeners(view).any { it is AnimationEndListener })
        // With the permission granted, the lazily built dialog is never created.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun withoutPermissionTheDialogOpensSettingsOrExits() {
        ShadowSettings.setCanDrawOverlays(false)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)

        // Grant opens the overlay permission settings, with the app's package as the data URI.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.action)
        assertEquals(Uri.parse("package:com.example.app.nightmode"), intent.data)

        // Resuming again shows the same dialog, and Exit finishes the activity.
        controller.pause().resume()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
