/*
 * Records in a static field which platform wrapper the SDK runs under, starting as NONE.
 * setWrapper accepts only the four listed names.
 */
package com.lorlanor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Whenever Peak SDK wrapper is used (Unity, Cocos2dx, AdobeAir) provider of platform wrappers
 * should call {@link #setWrapper(String)}.
 */
public class PeakSdkPlatformWrapper {

    public static final String NONE = "none";
    public static final String UNITY = "unity";
    public static final String COCOS_2DX = "cocos_2dx";
    public static final String ADOBE_AIR = "adobe_air";
    /**
     * The list is filled by an anonymous ArrayList subclass's initializer and then wrapped as
     * unmodifiable.
     */
    private static final List<String> SUPPORTED_WRAPPERS = Collections.unmodifiableList(
            new ArrayList<String>() {
                {
                    add(NONE);
                    add(UNITY);
                    add(COCOS_2DX);
                    add(ADOBE_AIR);
                }
            }
    );

    private static String currentWrapper = NONE;

    public static String getCurrentWrapper() {
        return currentWrapper;
    }

    public static void setWrapper(String wrapper) {
        // The match uses equals, so it is exact and case-sensitive. An unsupported name or null is
        // ignored and the previous wrapper stays set.
        if (SUPPORTED_WRAPPERS.contains(wrapper)) {
            currentWrapper = wrapper;
        }
    }
}
