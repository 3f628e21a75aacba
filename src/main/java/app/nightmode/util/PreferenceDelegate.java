/*
 * Read-only property delegate that finds a preference in a PreferenceFragmentCompat by a key given
 * as a string resource id. Each read resolves the resource text through the fragment's context and
 * looks the preference up again. The fragment must therefore be attached, and its preference tree
 * must already hold that key.
 */
package app.nightmode.util;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import kotlin.jvm.internal.Intrinsics;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.Nullable;

/**
 * A property delegate for a [Preference] object
 */
public final class PreferenceDelegate<T extends Preference> implements ReadOnlyProperty<PreferenceFragmentCompat, T> {

    public final int preferenceKeyId;


    @Override
    public T getValue(PreferenceFragmentCompat fragment, KProperty<?> property) {
        Intrinsics.checkNotNullParameter(fragment, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        // requireContext throws IllegalStateException when the fragment has no context, so reading
        // the property too early fails here.
        final CharSequence dataKey = fragment.requireContext().getText(preferenceKeyId);
        Intrinsics.checkNotNullExpressionValue(dataKey, "thisRef.requireContext().getText(keyResId)");
        @Nullable final Preference preference = fragment.findPreference(dataKey);
        // The cast to T is unchecked, so a preference of another class is not caught here and
        // fails where the caller uses it as T.
        if (preference != null) return (T) preference;
        // A key that is not found throws IllegalArgumentException, naming the key text.
        throw new IllegalArgumentException("Couldn't find preference with key " + dataKey);
    }


    public PreferenceDelegate(int preferenceKeyId) {
        super();
        this.preferenceKeyId = preferenceKeyId;
    }

}
