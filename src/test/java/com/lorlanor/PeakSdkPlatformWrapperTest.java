/*
 * Checks that once UNITY is set, a differently cased name and null both leave the wrapper as
 * "unity", then restores NONE for later tests.
 */
package com.lorlanor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PeakSdkPlatformWrapperTest {
    @Test public void onlySupportedWrappersAreTaken() {
        PeakSdkPlatformWrapper.setWrapper(PeakSdkPlatformWrapper.UNITY);
        PeakSdkPlatformWrapper.setWrapper("Unity");
        PeakSdkPlatformWrapper.setWrapper(null);
        assertEquals("unity", PeakSdkPlatformWrapper.getCurrentWrapper());
        PeakSdkPlatformWrapper.setWrapper(PeakSdkPlatformWrapper.NONE);
    }
}
