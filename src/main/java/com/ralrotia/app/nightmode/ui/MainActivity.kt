/*
 * Hosts the settings screen inside a drawer layout. onCreate inflates the binding and adds the
 * settings fragment on first creation. It then wires the navigation drawer and starts the header
 * animation with an end listener. onResume checks the overlay permission every time the activity
 * returns to the foreground, and shows a dialog that cannot be cancelled, offering to grant the
 * permission or exit.
 */
package com.ralrotia.app.nightmode.ui

import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.nightmode.databinding.ActivityMainBinding
import app.nightmode.ui.listeners.AnimationEndListener
import app.nightmode.ui.listeners.ExitAppClickListener
import app.nightmode.ui.listeners.NavigationListener
import app.nightmode.ui.listeners.OverlayPermissionClickListener
import app.nightmode.ui.listeners.SettingsFragment
import com.ralrotia.app.nightmode.R

class MainActivity : AppCompatActivity() {
    /**
     * Public and set in onCreate. Tests read the animation view through it.
     */
    lateinit var binding: ActivityMainBinding

    // Built once, so showing it again on a later resume does not stack a second dialog
    private val permissionDialog by lazy {
        AlertDialog.Builder(this)
            .setMessage(R.string.overlay_permission_message)
            .setPositiveButton(R.string.overlay_permission_grant, OverlayPermissionClickListener(this))
            .setNegativeButton(R.string.exit, ExitAppClickListener(this))
            .setCancelable(false)
            .create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // After recreation, the fragment manager restores the fragment itself, so it is added only
        // when there is no saved state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.settings_container, SettingsFragment())
                .commit()
        }
        binding.navigationView.setNavigationItemSelectedListener(NavigationListener(this))
        // The listener is registered before playAnimation so that it sees the end of the first
        // play.
        binding.animationView.addAnimatorListener(AnimationEndListener(this))
        binding.animationView.playAnimation()
    }

    override fun onResume() {
        super.onResume()
        // The filter is drawn over other apps, which the user has to allow first
        if (!Settings.canDrawOverlays(this)) {
            permissionDialog.show()
        }
    }
}
