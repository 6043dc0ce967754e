/*
 * Builds the DefaultInitService from the init config in InitLocator.settingsHolder, a cache over a
 * private SharedPreferences file, and a task scope. The cache and the scope use the same IO
 * context, and the scope combines that context with a supervisor job from JobFactory.
 */
package com.moloco.sdk.service_locator;

import android.content.Context;
import android.content.SharedPreferences;

import com.moloco.sdk.internal.android_context.ApplicationContextProvider;
import com.moloco.sdk.internal.services.init.DefaultInitService;
import com.moloco.sdk.internal.services.init.InitCache;
import com.moloco.sdk.internal.services.init.InitConfig;

import unnamed.BackgroundContexts;
import unnamed.ExecutionContext;
import unnamed.ExecutionContexts;
import unnamed.Initializer;
import unnamed.JobFactory;
import unnamed.ScopeFactory;
import unnamed.TaskContext;
import unnamed.TaskScope;

public final class InitServiceProvider implements Initializer {

    @Override
    public final Object invoke() {
        InitConfig value = (InitConfig) InitLocator.settingsHolder.getValue();

        // Renaming this file leaves previously cached init data unread.
        SharedPreferences sharedPreferences = ApplicationContextProvider.getContext(null).getSharedPreferences("moloco_sdk_init_cache", Context.MODE_PRIVATE);
        // getClass throws NullPointerException if the preferences lookup returned null, so the
        // cache is never built on a null store.
        sharedPreferences.getClass();

        ExecutionContext dispatcher = ExecutionContexts.defaultContext;
        TaskContext ioContext = BackgroundContexts.io;

        InitCache cache = new InitCache(sharedPreferences, ioContext);
        TaskScope scope = ScopeFactory.create(ioContext.plus(JobFactory.supervisor()));
        return new DefaultInitService(value, cache, scope);
    }
}
