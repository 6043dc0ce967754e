/*
 * For id 0 builds a new IlrdTracker over the application context on each invoke; other ids take
 * the default branch. CoreServiceLocator.ilrdHolder uses id 0.
 */
package com.moloco.sdk.service_locator;

import android.content.Context;

import com.inmobi.media.xg;
import com.moloco.sdk.internal.android_context.ApplicationContextProvider;
import com.moloco.sdk.internal.ilrd.IlrdTracker;

import unnamed.Initializer;

public final class IlrdProvider implements Initializer {
    public final int id;

    public IlrdProvider(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                Context context = ApplicationContextProvider.getContext(null);
                return new IlrdTracker(context);
            default:
                return xg.f();
        }
    }
}
