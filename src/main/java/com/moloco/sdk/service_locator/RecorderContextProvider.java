/*
 * For id 0 builds a ContextMetricsService from the application context and the recorder of
 * RecorderRegistry.defaultInstance; other ids take the default branch.
 * AdRendererLocator.rendererHolder wraps the id 0 branch, and CrashReportProvider takes its
 * recorder from the same registry.
 */
package com.moloco.sdk.service_locator;

import android.content.Context;

import com.inmobi.media.ud;
import com.moloco.sdk.acm.recorder.MetricsRecorder;
import com.moloco.sdk.acm.recorder.RecorderRegistry;
import com.moloco.sdk.internal.android_context.ApplicationContextProvider;
import com.moloco.sdk.internal.services.ContextMetricsService;

import unnamed.Initializer;

public final class RecorderContextProvider implements Initializer {
    public final int id;

    public RecorderContextProvider(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                Context context = ApplicationContextProvider.getContext(null);
                MetricsRecorder recorder = RecorderRegistry.defaultInstance.getRecorder();
                return new ContextMetricsService(context, recorder);
            default:
                return ud.a();
        }
    }
}
