/*
 * Quick Settings tile that toggles night mode. Each tap reads the stored setting, flips it, shows
 * the new state on the tile and starts or stops OverlayService if overlay permission is granted,
 * then saves the value in the background.
 */
package com.ralrotia.app.nightmode.service

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import app.nightmode.util.SettingsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@TargetApi(Build.VERSION_CODES.N)
class NightModeTile : TileService() {
    companion object {
        const val INITIAL_STATE = 0
    }

    /**
     * Lazy, so the settings manager is built only once a callback runs and the service has a
     * Context.
     */
    private val manager by lazy {
        SettingsManager.getInstance(this)
    }

    private fun setTileState(enabled: Boolean) {
        qsTile.apply {
            state =
                if (enabled) Tile.STATE_ACTIVE
                else Tile.STATE_INACTIVE
            updateTile()
        }
    }

    override fun onClick() {
        super.onClick()
        // The new state is worked out from the stored value before the save below.
        val willBeEnabled = !manager.isNightModeEnabled()
        setTileState(willBeEnabled)
        // Without overlay permission, only the tile and the stored setting change.
        if (Settings.canDrawOverlays(this)) {
            val serviceIntent = Intent(this, OverlayService::class.java)
            if (willBeEnabled) startService(serviceIntent) else stopService(serviceIntent)
        }
        // The save is not awaited, so the tile and service change before it finishes.
        GlobalScope.launch {
            manager.setNightMode(willBeEnabled)
        }

    }

    override fun onStartListening() {
        super.onStartListening()
        // Update Tile state
        setTileState(manager.isNightModeEnabled())
    }

    /**
     * Syncs the tile with the stored setting when it is first added.
     */
    override fun onTileAdded() {
        super.onTileAdded()
        setTileState(manager.isNightModeEnabled())
    }
}
