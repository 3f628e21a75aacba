/*
 * Robolectric tests that open the settings screen through openSettings, act on its widgets, and
 * check what reaches the settings store, the system UiModeManager and the started or stopped
 * OverlayService. They also check that the widgets follow values written to the store after the
 * screen is open. Most checks are waited on with awaitUntil rather than asserted at once. The last
 * two tests check the default values the flows give for unset settings, and what the
 * ServiceProviders loaders return.
 */
package com.ralrotia.app.nightmode.ui

import android.app.Application
import android.app.UiModeManager
import android.content.Context
import android.view.ViewGroup
import app.nightmode.util.ColorFlow
import app.nightmode.util.DimmingFlow
import app.nightmode.util.NightModeFlow
import app.nightmode.util.SettingsManager
import app.nightmode.util.SettingsManager.SettingsKeys
import app.nightmode.util.SettingsStore
import com.ralrotia.app.nightmode.R
import com.ralrotia.app.nightmode.awaitUntil
import com.ralrotia.app.nightmode.openSettings
import com.ralrotia.app.nightmode.resetStore
import com.ralrotia.app.nightmode.service.OverlayService
import com.ralrotia.app.nightmode.stored
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.internal.MainDispatcherFactory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.ServiceProviders

/**
 * The fixed size qualifiers give every test the same screen layout, so the same views are found by
 * id.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SettingsScreenTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so every read asks UiModeManager again and awaitUntil sees the new mode.
     */
    private val uiMode get() = (app.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).nightMode

    /**
     * Resetting before each test keeps stored values from one test out of the next.
     */
    @Before
    fun setUp() = resetStore(app)

    @Test
    fun nightModeSwitchStoresItAndStartsOrStopsTheService() {
        val fragment = openSettings()
        val switch = fragment.nightModeSwitchPreference
        switch.performClick()
        // The first click turns night mode on, so the stored key and the system mode must both
        // change before the service start is checked.
        awaitUntil { stored(app, SettingsKeys.NIGHT_MODE_KEY) == true && uiMode == UiModeManager.MODE_NIGHT_YES }
        // peekNextStartedService leaves the start recorded, while nextStoppedService below removes
        // the stop it returns.
        awaitUntil { shadowOf(app).peekNextStartedService()?.component?.className == OverlayService::class.java.name }

        switch.performClick()
        awaitUntil { stored(app, SettingsKeys.NIGHT_MODE_KEY) == false && uiMode == UiModeManager.MODE_NIGHT_NO }
        awaitUntil { shadowOf(app).nextStoppedService?.component?.className == OverlayService::class.java.name }
    }

    @Test
    fun nightModeSwitchWithoutPermissionLeavesTheService() {
        val fragment = openSettings(canDrawOverlays = false)
        // Services started while the screen was opening are cleared, so the null check below only
        // sees starts caused by the click.
        shadowOf(app).clearStartedServices()
        fragment.nightModeSwitchPreference.performClick()
        awaitUntil { stored(app, SettingsKeys.NIGHT_MODE_KEY) == true && uiMode == UiModeManager.MODE_NIGHT_YES }
        // A missing start cannot be waited for, so a fixed pause gives a late start time to be
        // recorded.
        Thread.sleep(200)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun seekBarsStoreTheirValues() {
        val fragment = openSettings()
        // callChangeListener passes the value straight to the listener, as a user drag would.
        fragment.dimmingSeekBarPreference.callChangeListener(40)
        fragment.blueLightSeekBarPreference.callChangeListener(65)
        awaitUntil { stored(app, SettingsKeys.DIMMING_KEY) == 40 && stored(app, SettingsKeys.BLUE_LIGHT_KEY) == 65 }
    }

    @Test
    fun colourTapStoresItsIndexAndSelectsOnlyThatImage() {
        val fragment = openSettings()
        val images = fragment.listView.findViewById<ViewGroup>(R.id.color_images)!!
        // Image 2 is selected at first, which matches the value 2 that ColorFlow gives for an
        // unset colour.
        awaitUntil { images.getChildAt(2).isSelected }

        images.getChildAt(4).performClick()
        awaitUntil { stored(app, SettingsKeys.COLOR_KEY) == 4 }
        // After the tap, the old selection at index 2 is cleared and only index 4 is selected.
        assertEquals(listOf(false, false, false, false, true), (0..4).map { images.getChildAt(it).isSelected })
    }

    @Test
    fun widgetsFollowTheStore() {
        val fragment = openSettings()
        // The store is written after the fragment is open, so the widgets can only get these
        // values by following store updates.
        resetStore(app) {
            it[SettingsKeys.NIGHT_MODE_KEY] = true
            it[SettingsKeys.SCHEDULE_ENABLED_KEY] = true
            it[SettingsKeys.DIMMING_KEY] = 70
            it[SettingsKeys.BLUE_LIGHT_KEY] = 30
        }
        awaitUntil {
            fragment.nightModeSwitchPreference.isChecked &&
                fragment.scheduleSwitchPreferenceCompat.isChecked &&
                fragment.dimmingSeekBarPreference.value == 70 &&
                fragment.blueLightSeekBarPreference.value == 30
        }
    }

    @Test
    fun unsetSettingsReadAsTheirDefaults() = runBlocking {
        val manager = SettingsManager.getInstance(app)
        val data = SettingsStore.getDataStore(app).data
        assertEquals(0, manager.dimmingFlow().first())
        assertEquals(0, manager.blueLightFlow().first())
        assertEquals(1260, manager.timeFlow(true).first())
        assertEquals(420, manager.timeFlow(false).first())
        assertEquals(2, ColorFlow(data).first())
        assertFalse(NightModeFlow(data).first())
        assertFalse(DimmingFlow(data).first())
    }

    @Test
    fun serviceProvidersYieldTheAndroidMainDispatcherAndPreHandler() {
        // next() takes the first factory found, and createDispatcher gets an empty list of
        // factories.
        val factory = ServiceProviders.loadMainDispatcherFactories().next() as MainDispatcherFactory
        assertTrue(factory.createDispatcher(emptyList()) is MainCoroutineDispatcher)
        assertTrue(ServiceProviders.loadExceptionHandlers().next() is CoroutineExceptionHandler)
    }
}
