/*
 * Checks two crash-reporting helpers. DSN parsing turns a trimmed DSN into an envelope endpoint
 * and an auth header, or gives null for blank, keyless, projectless or malformed input.
 * SelfCrashFilter sorts class names into SDK and crash-pipeline packages.
 */
package com.moloco.sdk.internal.error.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.moloco.sdk.internal.error.crash.data.network.SentryDsn;

import org.junit.Test;

public class CrashHelpersTest {
    @Test public void dsnGivesEndpointAndAuthHeader() {
        SentryDsn dsn = SentryDsn.Companion.parse(" https://key1@sentry.example:8443/prefix/42/ ");
        // The path prefix is dropped, the trailing project id 42 becomes /api/42/envelope/, and
        // the port is kept.
        assertEquals("https://sentry.example:8443/api/42/envelope/", dsn.getEndpointUrl());
        assertEquals("Sentry sentry_key=key1, sentry_version=7", dsn.getAuthHeader());
    }

    @Test public void malformedOrPartialDsnGivesNull() {
        assertNull(SentryDsn.Companion.parse(null));
        assertNull(SentryDsn.Companion.parse("  "));
        // This DSN has no key before the host; the next one has no project id after it.
        assertNull(SentryDsn.Companion.parse("https://sentry.example/42"));
        assertNull(SentryDsn.Companion.parse("https://key@sentry.example/"));
        assertNull(SentryDsn.Companion.parse("ht tp://bad uri"));
    }

    @Test public void framesAreClassifiedByPackage() {
        SelfCrashFilter f = SelfCrashFilter.INSTANCE;
        assertTrue(f.isSdkClassName("com.moloco.sdk.Foo"));
        assertTrue(f.isSdkClassName("com.google.ads.mediation.moloco.Adapter"));
        assertFalse(f.isSdkClassName("com.example.App"));
        assertTrue(f.isCrashPipelineClass("com.moloco.sdk.internal.error.crash.X"));
        assertFalse(f.isCrashPipelineClass("com.moloco.sdk.internal.Other"));
    }
}
