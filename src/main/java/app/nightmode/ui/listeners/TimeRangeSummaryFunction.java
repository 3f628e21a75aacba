/*
 * Builds the "start ~ end" text for a pair of minute counts, formatting each side with
 * SettingsManager.formatTime and the stored context. invoke does the full work: it unboxes both
 * arguments, formats each one and joins them. invokeSuspend produces the same shape of string but
 * formats 0 for both sides, since the instance holds no start or end values.
 */
package app.nightmode.ui.listeners;

import android.content.Context;

import app.nightmode.util.SettingsManager;

import java.util.Arrays;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

@DebugMetadata(c = "com.example.app.nightmode.ui.SettingsFragment$updatePreferences$1$3",
        f = "SettingsFragment.kt", l = {}, m = "invokeSuspend")
public final class TimeRangeSummaryFunction extends SuspendLambda implements Function3<Object, Object, Object, Object> {

    // Context handed to formatTime. It is the only state the instance keeps.
    public final Context context;

    public TimeRangeSummaryFunction(Context context, Continuation<? super TimeRangeSummaryFunction> continuation) {
        super(3, null);
        this.context = context;
    }

    @Override
    public Object invoke(Object start, Object end, Object continuation) {
        // The arguments are read as Number, so any boxed numeric type is accepted. Anything else
        // throws ClassCastException.
        int startMinutes = ((Number) start).intValue();
        int endMinutes = ((Number) end).intValue();
        ((Continuation) continuation).getContext();
        // Unit is never a failure value, so this check always passes.
        ResultKt.throwOnFailure(Unit.INSTANCE);
        Object[] formatArgs = new Object[2];
        Intrinsics.checkNotNullExpressionValue(context, "context");
        formatArgs[0] = SettingsManager.Companion.formatTime(context, startMinutes);
        Intrinsics.checkNotNullExpressionValue(context, "context");
        formatArgs[1] = SettingsManager.Companion.formatTime(context, endMinutes);
        // The two formatted times are joined with " ~ ". For 1320 and 420 minutes, the result is
        // formatTime(1320), then " ~ ", then formatTime(420).
        String format = String.format("%s ~ %s", Arrays.copyOf(formatArgs, 2));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return format;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        Intrinsics.checkNotNullExpressionValue(context, "context");
        Intrinsics.checkNotNullExpressionValue(context, "context");
        Object[] formatArgs = {SettingsManager.Companion.formatTime(context, 0),
                SettingsManager.Companion.formatTime(context, 0)};
        // Both placeholders receive formatTime of 0, so the two halves of the result are
        // identical.
        String format = String.format("%s ~ %s", Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return format;
    }

}
