package com.ralrotia.app.nightmode.ui.dialog

import android.widget.LinearLayout
import android.widget.SeekBar

/**
 * The adjust dialog's layout and its two seek bars.
 */
class DialogViews(val layout: LinearLayout, val blueLightSeekbar: SeekBar, val dimmingSeekbar: SeekBar)
