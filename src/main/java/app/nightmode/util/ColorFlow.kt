/*
 * Exposes the stored color setting as a Flow of Int by wrapping a flow of Preferences snapshots.
 */
package app.nightmode.util

import androidx.datastore.preferences.core.Preferences
import app.nightmode.util.SettingsManager.SettingsKeys
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect

class ColorFlow(private val del: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Emits one Int per snapshot, or 2 when no color has been saved.
        del.collect { collector.emit(it[SettingsKeys.COLOR_KEY] ?: 2) }
    }
}
