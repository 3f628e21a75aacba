/*
 * Suspend block for a preferences DataStore edit that stores a time of day, in minutes, as either
 * the start or the end of the schedule. isStart picks the key. create copies both fields into a
 * new instance bound to the given MutablePreferences and continuation, and invokeSuspend writes
 * through that binding. invoke does the same write directly on the preferences it receives. Both
 * return Unit.
 */
package app.nightmode.util;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

@DebugMetadata(c = "com.example.app.nightmode.util.SettingsManager$setTime$2",
        f = "SettingsManager.kt", l = {}, m = "invokeSuspend")
public final class TimeSetter extends SuspendLambda implements Function2<Object, Object, Object> {

    // Set only in create. invokeSuspend casts it, so an instance that create did not build reaches
    // the write with a null prefs.
    public Object prefs;
    // true selects START_TIME_KEY and false selects END_TIME_KEY. The minutes value is the same in
    // both cases.
    public final boolean isStart;
    public final int minutes;

    public TimeSetter(boolean isStart, int minutes, Continuation<? super TimeSetter> continuation) {
        super(2, (Continuation) continuation);
        this.isStart = isStart;
        this.minutes = minutes;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        Object key;
        Object minutes;
        // Both branches take the same minutes and differ only in the key. isStart true with 450
        // stores 450 under START_TIME_KEY.
        if (isStart) {
            key = SettingsManager.SettingsKeys.START_TIME_KEY;
            minutes = this.minutes;
        } else {
            key = SettingsManager.SettingsKeys.END_TIME_KEY;
            minutes = this.minutes;
        }
        ((MutablePreferences) prefs).set((Preferences.Key) key, minutes);
        return Unit.INSTANCE;
    }

    @Override
    public Object invoke(Object preferences, Object completion) {
        MutablePreferences mutablePreferences = (MutablePreferences) preferences;
        Continuation continuation = (Continuation) completion;
        boolean isStart = this.isStart;
        int minutes = this.minutes;
        // The completion may be null. Its context is only looked up when one is present.
        if (continuation != null) {
            continuation.getContext();
        }
        Unit result = Unit.INSTANCE;
        ResultKt.throwOnFailure(result);
        Preferences.Key key;
        if (isStart) {
            key = SettingsManager.SettingsKeys.START_TIME_KEY;
        } else {
            key = SettingsManager.SettingsKeys.END_TIME_KEY;
        }
        // Writes only the chosen key, so saving a start time leaves the stored end time as it was,
        // and the reverse.
        mutablePreferences.set(key, minutes);
        return result;
    }

    @Override
    public final Continuation<Unit> create(Object preferences, Continuation<?> completion) {
        // The new instance gets the same isStart and minutes, so it writes to the same key as this
        // one.
        TimeSetter setter = new TimeSetter(isStart, minutes, (Continuation) completion);
        setter.prefs = preferences;
        return (Continuation<Unit>) (Continuation) setter;
    }

}
