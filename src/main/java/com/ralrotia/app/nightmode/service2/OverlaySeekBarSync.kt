package com.ralrotia.app.nightmode.service2

import app.nightmode.views.DialogViews
import kotlinx.coroutines.flow.first

/**
 * Reads each stored value once, suspending until that flow emits, then sets the bar.
 */
suspend fun syncOverlaySeekBars(dialogViews: DialogViews, service: OverlayService) {
    val settingsManager = service.settingsManager
    val dimmingValue = settingsManager.dimmingFlow().first()
    dialogViews.dimmingSeekBar.progress = dimmingValue
    val blueLightValue = settingsManager.blueLightFlow().first()
    dialogViews.blueLightSeekBar.progress = blueLightValue
}
