/*
 * Opens a private SharedPreferences file under a fixed name and wraps it in a
 * SharedPreferencesStore, which PreferencesLocator holds.
 */
package com.moloco.sdk.service_locator;

import android.content.Context;
import android.content.SharedPreferences;

import com.moloco.sdk.internal.android_context.ApplicationContextProvider;
import com.moloco.sdk.internal.services.SharedPreferencesStore;

import java.util.Objects;

import unnamed.Initializer;

public final class PreferencesProvider implements Initializer {

    @Override
    public final Object invoke() {
        // Changing this name points the store at a different file, leaving values saved under the
        // old name unread.
        String name = "moloco_sdk_preferences";
        // This file is separate from "moloco_sdk_init_cache", so the two stores never share keys.
        SharedPreferences sharedPreferences = ApplicationContextProvider.getContext(null).getSharedPreferences(name, Context.MODE_PRIVATE);
        return new SharedPreferencesStore(Objects.requireNonNull(sharedPreferences));
    }
}
