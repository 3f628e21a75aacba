/*
 * On each bind, this collects the image children of its custom layout and gives each one a click
 * listener that carries its position. It then selects the image whose position matches the stored
 * colour index. Selection is exclusive: selectImageView marks one image and clears all the others.
 */
package com.ralrotia.app.nightmode.ui

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import app.nightmode.ui.listeners.ColorPickerClickListener
import app.nightmode.util.ColorFlow
import app.nightmode.util.SettingsManager
import app.nightmode.util.SettingsStore
import com.ralrotia.app.nightmode.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Shows one image per filter colour, in the order of OverlayService.temperatureColors. A tap
 * selects the image and stores its index.
 */
class ColorPickerPreference(context: Context, attrs: AttributeSet?) : Preference(context, attrs) {

    val settingsManager = SettingsManager.getInstance(context)
    /**
     * Main-thread scope, so the selection made after the store read changes views on the UI
     * thread.
     */
    @JvmField val coroutineScope = MainScope()
    private var imageViews = emptyList<ImageView>()

    init {
        layoutResource = R.layout.color_picker_preference
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val images = holder.findViewById(R.id.color_images) as ViewGroup
        // The list is rebuilt on every bind in child order, so positions line up with colour
        // indexes. Every child must be an ImageView.
        imageViews = List(images.childCount) { images.getChildAt(it) as ImageView }
        imageViews.forEachIndexed { index, image ->
            image.setOnClickListener(ColorPickerClickListener(this, image, index))
        }
        coroutineScope.launch {
            // Only the first stored value is read. An index with no matching image throws.
            selectImageView(imageViews[ColorFlow(SettingsStore.getDataStore(context).data).first()])
        }
    }

    fun selectImageView(imageView: ImageView) {
        imageViews.forEach { it.isSelected = it == imageView }
    }
}
