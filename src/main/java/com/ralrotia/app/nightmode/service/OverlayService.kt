/*
 * Runs a foreground service that lays a full-screen, non-touchable filter view over every app and
 * keeps it in step with stored dimming, blue-light and colour settings. onCreate sizes and
 * attaches the overlay, subscribes it to three settings streams, builds the custom notification
 * whose buttons broadcast to ButtonClickReceiver, and builds a settings dialog whose seek bars
 * write back to the same store. The receiver is a nested class with no service instance, so the
 * overlay, dialog, notification builder, remote views and notification manager are kept in
 * companion fields that onCreate must fill before any button broadcast arrives. Seek-bar writes
 * reach the overlay indirectly, by changing stored values that the observers then deliver.
 */
package com.ralrotia.app.nightmode.service

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RemoteViews
import android.widget.SeekBar

import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope

import com.ralrotia.app.nightmode.R
import com.ralrotia.app.nightmode.ui.dialog.DialogViews
import app.nightmode.ui.listeners.FilterOverlayView
import app.nightmode.util.BlueLightSetter
import app.nightmode.util.ColorFlow
import app.nightmode.util.DimmingSetter
import app.nightmode.util.SettingsManager
import app.nightmode.util.SettingsStore

import kotlinx.coroutines.launch

class OverlayService : LifecycleService(), SeekBar.OnSeekBarChangeListener {

    /**
     * Uses the looper of the thread constructing the service and falls back to the main looper;
     * the hide callback is posted and removed on this one handler.
     */
    val handler: Handler = Looper.myLooper()?.let { Handler(it) }
        ?: Handler(Looper.getMainLooper())
    val hideRunnable: Runnable = OverlayCallbacks.hide
    lateinit var settingsManager: SettingsManager

    /**
     * Nested rather than inner, so each branch works only through the companion fields. Play and
     * pause flip the overlay and swap which notification buttons are shown, then re-post under id
     * 77 so the foreground notification is replaced, not duplicated.
     */
    class ButtonClickReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "button_click_stop" -> {
                    val serviceIntent = Intent(context, OverlayService::class.java)
                    context.stopService(serviceIntent)
                }

                "button_click_play" -> {
                    // While playing, only pause and adjust stay visible. Stop is reachable only
                    // from the paused state.
                    overlayView.visibility = View.VISIBLE
                    remoteViews.setViewVisibility(R.id.play_overlay, View.GONE)
                    remoteViews.setViewVisibility(R.id.pause_overlay, View.VISIBLE)
                    remoteViews.setViewVisibility(R.id.stop_overlay, View.GONE)
                    remoteViews.setViewVisibility(R.id.adjust_overlay, View.VISIBLE)
                    notificationManager.notify(77, notificationBuilder.build())
                }

                "button_click_pause" -> {
                    overlayView.visibility = View.GONE
                    remoteViews.setViewVisibility(R.id.play_overlay, View.VISIBLE)
                    remoteViews.setViewVisibility(R.id.pause_overlay, View.GONE)
                    remoteViews.setViewVisibility(R.id.stop_overlay, View.VISIBLE)
                    remoteViews.setViewVisibility(R.id.adjust_overlay, View.GONE)
                    notificationManager.notify(77, notificationBuilder.build())
                }

                "button_click_more" -> {
                    // The guard keeps repeated taps on the adjust button from calling show on a
                    // dialog that is already open.
                    if (!dialog.isShowing) {
                        dialog.show()
                    }
                }

                else -> {
                    Log.i("OverlayService", "Unknown event action = ${intent.action}")
                }
            }
        }
    }

    val temperatureColors = arrayListOf(
        R.color.temperature_3350K, R.color.temperature_3000K,
        R.color.temperature_2550K, R.color.temperature_1800K,
        R.color.temperature_1000K
    )

    /**
     * The not-focusable and not-touchable flags let keys and touches pass through to the apps
     * underneath. The no-limits flag lets the window extend past the screen edges.
     */
    val layoutFlags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
            WindowManager.LayoutParams.FLAG_FULLSCREEN or
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
            WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR or
            WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS


    /**
     * TYPE_APPLICATION_OVERLAY is the overlay window type from API 26 on. Both types need the
     * draw-over-other-apps permission before addView.
     */
    val layoutParams by lazy {
        WindowManager.LayoutParams(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
            layoutFlags,
            PixelFormat.TRANSLUCENT
        )
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var overlayView: FilterOverlayView
        lateinit var dialog: AlertDialog

        lateinit var notificationBuilder: NotificationCompat.Builder
        lateinit var remoteViews: RemoteViews
        lateinit var notificationManager: NotificationManager
    }

    lateinit var stopPendingIntent: PendingIntent
    lateinit var playPendingIntent: PendingIntent
    lateinit var pausePendingIntent: PendingIntent
    lateinit var morePendingIntent: PendingIntent

    val windowManager by lazy {
        getSystemService(WINDOW_SERVICE) as WindowManager
    }

    override fun onCreate() {
        super.onCreate()

        // From API 30 the window bounds are read; older releases read the real display metrics,
        // which include the system bars.
        val size = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = windowManager.currentWindowMetrics
            Size(
                windowMetrics.bounds.width(),
                windowMetrics.bounds.height()
            )
        } else {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getRealMetrics(displayMetrics)

            Size(displayMetrics.widthPixels, displayMetrics.heightPixels)
        }

        // Adds 1000 px on each side. A 1080×2400 screen gives a 3080×4400 window, which still
        // exceeds the screen after rotation to 2400×1080, because onConfigurationChanged reuses
        // these params without measuring again.
        layoutParams.width = size.width + 1000 + 1000
        layoutParams.height = size.height + 1000 + 1000

        settingsManager = SettingsManager.getInstance(this)

        notificationManager = getSystemService(
            NOTIFICATION_SERVICE
        ) as NotificationManager

        overlayView = FilterOverlayView(this)

        // The observers are registered only when the view is attached here. Each one uses the
        // service as lifecycle owner, so it stops delivering when the service is destroyed.
        if (overlayView.parent == null) {
            windowManager.addView(
                overlayView, layoutParams
            )

            lifecycleScope.launch {
                settingsManager.dimmingFlow().asLiveData().observe(
                    this@OverlayService,
                    DimmingObserver(this@OverlayService)
                )
                settingsManager.blueLightFlow().asLiveData().observe(
                    this@OverlayService,
                    BlueLightObserver(this@OverlayService)
                )
                val settingsStore =
                    SettingsStore.getDataStore(
                        settingsManager.context
                    )
                ColorFlow(settingsStore.data).asLiveData().observe(
                    this@OverlayService,
                    ColorObserver(this@OverlayService)
                )
            }
        }

        remoteViews = RemoteViews(
            packageName,
            R.layout.notification_layout
        )

        // Each button gets its own action and request code. The intents name the receiver class
        // explicitly, so the broadcast reaches it without an intent filter.
        val stopIntent = Intent(this, ButtonClickReceiver::class.java)
            .apply { action = "button_click_stop" }
        stopPendingIntent = PendingIntent.getBroadcast(
            this, 654, stopIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        val playIntent = Intent(this, ButtonClickReceiver::class.java)
            .apply { action = "button_click_play" }
        playPendingIntent = PendingIntent.getBroadcast(
            this, 789, playIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        val pauseIntent = Intent(this, ButtonClickReceiver::class.java)
            .apply { action = "button_click_pause" }
        pausePendingIntent = PendingIntent.getBroadcast(
            this, 478, pauseIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        val moreIntent = Intent(this, ButtonClickReceiver::class.java)
            .apply { action = "button_click_more" }
        morePendingIntent = PendingIntent.getBroadcast(
            this, 123, moreIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        remoteViews.setOnClickPendingIntent(
            R.id.pause_overlay,
            pausePendingIntent
        )
        remoteViews.setOnClickPendingIntent(
            R.id.play_overlay,
            playPendingIntent
        )
        remoteViews.setOnClickPendingIntent(
            R.id.stop_overlay,
            stopPendingIntent
        )

        remoteViews.setOnClickPendingIntent(
            R.id.adjust_overlay,
            morePendingIntent
        )

        // The channel id must match the channel created below. On API 26 and up, the notification
        // is posted under that channel.
        notificationBuilder = NotificationCompat.Builder(this, "night_theme")
            .setContentTitle(getText(R.string.app_name))
            .setContentText(getText(R.string.app_name))
            .setSmallIcon(R.drawable.ic_night_mode)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setCustomContentView(remoteViews)

        // The channel is created before startForeground, so it exists when the first notification
        // is posted on API 26 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val foregroundServiceChannel = NotificationChannel(
                "night_theme", "night mode",
                NotificationManager.IMPORTANCE_DEFAULT
            )

            foregroundServiceChannel.description = "Night mode notification channel"
            (getSystemService(
                NOTIFICATION_SERVICE
            ) as NotificationManager).createNotificationChannel(
                foregroundServiceChannel
            )
        }

        // Id 77 is shared with the receiver's notify calls, so button presses update this
        // foreground notification in place.
        startForeground(77, notificationBuilder.build())

        val builder = AlertDialog.Builder(
            this,
            R.style.Theme_NightMode_Dialog
        )

        val view = LayoutInflater.from(builder.context)
            .inflate(R.layout.adjust_settings_dialog, null, false)
        // Both seek bars are required; a missing one is reported by its resource name
        var missingViewId = R.id.blue_light_seekbar
        val blueLightBar = view.findViewById<SeekBar>(R.id.blue_light_seekbar)
        if (blueLightBar != null) {
            missingViewId = R.id.dimming_seekbar
            val dimmingBar = view.findViewById<SeekBar>(R.id.dimming_seekbar)
            if (dimmingBar != null) {
                // The layout root must be a LinearLayout, or the cast throws ClassCastException
                // before the dialog exists.
                DialogViews(view as LinearLayout, blueLightBar, dimmingBar).apply {
                    lifecycleScope.launch {
                        syncOverlaySeekBars(this@apply, this@OverlayService)
                    }

                    // The service is the listener for both bars, and onProgressChanged tells them
                    // apart by view id.
                    dimmingSeekbar.setOnSeekBarChangeListener(this@OverlayService)
                    blueLightSeekbar.setOnSeekBarChangeListener(this@OverlayService)

                    builder.setView(layout)
                    dialog = builder.create()
                    dialog.window?.apply {
                        // A service has no activity window token, so the dialog needs an overlay
                        // window type to be shown from here.
                        setType(
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            else WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                        )
                        clearFlags(
                            WindowManager.LayoutParams.FLAG_DIM_BEHIND
                        )
                        setGravity(Gravity.TOP)
                        // At density 2.75, 32 dp gives 88 px as the offset below the top edge.
                        val margin32dpInPixels = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 32f,
                            resources.displayMetrics
                        ).toInt()
                        attributes.y = margin32dpInPixels
                    }
                    dialog.setOnShowListener(OverlayShowListener(this@OverlayService))
                }
                // Returning here skips the throw below. Reaching the throw means one of the two
                // bars was not found.
                return
            }
        }
        throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingViewId)
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the size computed in onCreate; the screen is not measured again.
        windowManager.updateViewLayout(overlayView, layoutParams)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the view only if it is still attached. The immediate removal finishes before the
        // service is gone. The adjust dialog's window is closed with it.
        if (overlayView.parent != null)
            windowManager.removeViewImmediate(overlayView)
        dialog.dismiss()
        // Passing true also removes the notification with id 77.
        stopForeground(true)
    }

    /**
     * Every change is written, including changes made in code, because fromUser is ignored. Each
     * change launches its own coroutine to edit the DataStore.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        lifecycleScope.launch {
            // Any bar other than the dimming bar, including a null one, is treated as the
            // blue-light bar.
            if (seekBar?.id == R.id.dimming_seekbar) {
                SettingsStore.getDataStore(
                    settingsManager.context).edit(DimmingSetter(progress, null) as suspend (MutablePreferences) -> Unit)
            } else {
                SettingsStore.getDataStore(
                    settingsManager.context).edit(BlueLightSetter(progress, null) as suspend (MutablePreferences) -> Unit)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // Cancels the pending hide callback while a bar is dragged, so it cannot run mid-gesture.
        handler.removeCallbacks(hideRunnable)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Starts a new 5000 ms countdown each time a drag ends. Only the last release of a series
        // of drags leads to the hide callback running.
        handler.postDelayed(hideRunnable, 5000)
    }
}
