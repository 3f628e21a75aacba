/*
 * Suspend block for a preferences DataStore edit that writes one integer under DIMMING_KEY. create
 * clones the value into a new instance bound to the given MutablePreferences and continuation,
 * after which invokeSuspend writes through those bound prefs. invoke writes directly into the
 * preferences passed to it, without creating a copy. Either path returns Unit.
 */
package app.nightmode.util;

import androidx.datastore.preferences.core.MutablePreferences;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

@DebugMetadata(c = "com.example.app.nightmode.util.SettingsManager$setDimming$2",
        f = "SettingsManager.kt", l = {}, m = "invokeSuspend")
public final class DimmingSetter extends SuspendLambda implements Function2<Object, Object, Object> {

    // Assigned only in create. invokeSuspend casts and uses it, so it must be set before that
    // method runs.
    public Object prefs;
    public final int value;

    public DimmingSetter(int val, Continuation<? super DimmingSetter> continuation) {
        super(2, (Continuation) continuation);
        this.value = val;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        ((MutablePreferences) prefs).set(SettingsManager.SettingsKeys.DIMMING_KEY,
                                  value);
        return Unit.INSTANCE;
    }

    @Override
    public Object invoke(Object preferences, Object completion) {
        MutablePreferences mutablePreferences = (MutablePreferences) preferences;
        Continuation continuation = (Continuation) completion;
        int value = this.value;
        // The completion can be null. Its context is fetched only when the completion exists, and
        // the result is ignored.
        if (continuation != null) {
            continuation.getContext();
        }
        Unit result = Unit.INSTANCE;
        ResultKt.throwOnFailure(result);
        // Any earlier dimming value is overwritten, so the last call wins.
        mutablePreferences.set(SettingsManager.SettingsKeys.DIMMING_KEY, value);
        return result;
    }

    @Override
    public final Continuation<Unit> create(Object preferences, Continuation<?> completion) {
        // The copy shares the value but owns the prefs reference, which leaves this instance
        // untouched.
        DimmingSetter setter = new DimmingSetter(value, (Continuation) completion);
        setter.prefs = preferences;
        return (Continuation<Unit>) (Continuation) setter;
    }

}
