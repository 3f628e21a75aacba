/*
 * Reads the current dimming and blue light values once each, suspending until each flow emits, and
 * sets the dialog's matching seek bars to them.
 */
package com.ralrotia.app.nightmode.service

import com.ralrotia.app.nightmode.ui.dialog.DialogViews
import kotlinx.coroutines.flow.first

suspend fun syncOverlaySeekBars(dialogViews: DialogViews, service: OverlayService) {
    val settingsManager = service.settingsManager
    val dimmingValue = settingsManager.dimmingFlow().first()
    dialogViews.dimmingSeekbar.progress = dimmingValue
    val blueLightValue = settingsManager.blueLightFlow().first()
    dialogViews.blueLightSeekbar.progress = blueLightValue
}
