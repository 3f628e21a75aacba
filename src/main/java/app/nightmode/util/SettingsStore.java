package app.nightmode.util;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.PreferenceDataStoreSingletonDelegate;
import androidx.datastore.preferences.core.Preferences;

import c.a.p0;
import c.a.w1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PackageReference;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;

/**
 * Easy access to the app's Preferences storage
 */
public final class SettingsStore {

    @NotNull
    public static final KProperty<Object>[] properties;
    @NotNull
    public static final ReadOnlyProperty dataStoreDelegate;

    static {
        // Describes the getDataStore(Context) property for the delegate, and getDataStore passes
        // properties[0] back to it.
        properties = new KProperty[]{new PropertyReference1Impl(new PackageReference(SettingsStore.class, "app_release"), "dataStore", "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;")};
        CoroutineScope scope = e.c.a.a.a.b(p0.b_3.plus(new w1(null)));
        d.k.b.a produceMigrations = d.k.b.a.f_4;
        Intrinsics.checkNotNullParameter("settings", "name");
        Intrinsics.checkNotNullParameter(produceMigrations, "produceMigrations");
        Intrinsics.checkNotNullParameter(scope, "scope");
        // A single static delegate makes every caller share one DataStore for the "settings" file.
        // DataStore does not allow two active instances on the same file in one process.
        dataStoreDelegate = new PreferenceDataStoreSingletonDelegate("settings", null, produceMigrations, scope);
    }

    public static final DataStore<Preferences> getDataStore(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        // The context only locates the store. Every context yields the same shared instance.
        return (DataStore<Preferences>) dataStoreDelegate.getValue(context, properties[0]);
    }

}
