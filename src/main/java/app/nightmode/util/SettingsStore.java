/*
 * Provides one preferences DataStore named "settings", reached through getDataStore(context). The
 * static block builds the delegate once. Its work runs on a scope of Dispatchers.IO with a
 * SupervisorJob, so one failing child does not cancel the others, and it applies no migrations.
 * getDataStore asks that delegate for its value, using the stored property reference.
 */
package app.nightmode.util;

import android.content.Context;

import androidx.datastore.core.DataMigration;
import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.PreferenceDataStoreSingletonDelegate;
import androidx.datastore.preferences.core.Preferences;

import java.util.Collections;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PackageReference;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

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
        properties = new KProperty[]{new PropertyReference1Impl(new PackageReference(SettingsStore.class, "app_release"), "dataStore", "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;")};
        // SupervisorJob keeps the scope alive after a child coroutine fails.
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)));
        // Returns an empty list for every context, so no older data is migrated into the store.
        Function1<Context, List<DataMigration<Preferences>>> produceMigrations = context -> Collections.emptyList();
        Intrinsics.checkNotNullParameter("settings", "name");
        Intrinsics.checkNotNullParameter(produceMigrations, "produceMigrations");
        Intrinsics.checkNotNullParameter(scope, "scope");
        // The second argument is null, so no corruption handler is installed.
        dataStoreDelegate = new PreferenceDataStoreSingletonDelegate("settings", null, produceMigrations, scope);
    }

    public static final DataStore<Preferences> getDataStore(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        // The singleton delegate builds the store on the first call and returns that same instance
        // on later calls, so all callers share it.
        return (DataStore<Preferences>) dataStoreDelegate.getValue(context, properties[0]);
    }

}
