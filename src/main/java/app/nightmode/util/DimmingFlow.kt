package app.nightmode.util

import androidx.datastore.preferences.core.Preferences
import app.nightmode.util.SettingsManager.SettingsKeys
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect

/**
 * Emits whether scheduled dimming is enabled, or false when unset, on every preferences change.
 */
class DimmingFlow(private val del: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        del.collect { collector.emit(it[SettingsKeys.SCHEDULE_ENABLED_KEY] ?: false) }
    }
}
