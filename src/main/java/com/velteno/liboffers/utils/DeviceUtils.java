/*
 * Static helpers that read device and app facts from Android. They cover screen size and
 * orientation, display density, a tablet check, app name and version, and API-level checks. The
 * screen bounds are cached in a static field until clearCacheData is called.
 */
package com.velteno.liboffers.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import unnamed.PackageManagerHelper;

public class DeviceUtils {

    /**
     * Holds the first measured bounds and is shared by every caller. A later rotation or display
     * change is not picked up until clearCacheData resets it.
     */
    static private RectF cachedScreenBounds = null;

    private DeviceUtils() {}

    static public RectF screenbounds(Context context) {

        // do we have a cached value?
        if (cachedScreenBounds != null) {
            return cachedScreenBounds;
        }

        // get screen bounds
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getSize exists from HONEYCOMB_MR2 onward, and older releases fall back to the separate
        // width and height getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        } else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        float screenH = size.y;
        float screenW = size.x;

        // return the bounds
        cachedScreenBounds = new RectF(0f, 0f, screenW, screenH);
        return cachedScreenBounds;
    }

    /**
     * Call this after the display geometry changes so the next screenbounds call measures again.
     */
    static public void clearCacheData() {

        cachedScreenBounds = null;
    }

    static public String screenBoundsString(Context context) {

        RectF bounds = DeviceUtils.screenbounds(context);
        // The float bounds are truncated to whole pixels, so a 1080.0 by 1920.0 rect becomes
        // "1080x1920".
        Integer w = (int) bounds.width();
        Integer h = (int) bounds.height();
        return w + "x" + h;
    }

    static public float contentScaleFactor(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    static public boolean UIInterfaceOrientationIsLandscape(int interfaceOrientation) {

        return interfaceOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    static public int screenOrientation(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // A quarter turn either way from the display's natural rotation counts as landscape, and 0
        // or 180 degrees counts as portrait.
        return (display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270) ?
            Configuration.ORIENTATION_LANDSCAPE :
            Configuration.ORIENTATION_PORTRAIT;
    }

    static public String deviceUname(Context context) {
        return "android;manufacturer=" + android.os.Build.MANUFACTURER + ";model=" + android.os.Build.MODEL + ";api=" + Build.VERSION.SDK_INT;
    }

    static public Boolean isRetinaDisplay(Context context) {
        float idealRetinaTolerance = .001f;
        float density = context.getResources().getDisplayMetrics().density;
        // True only when the density is within 0.001 of exactly 2.0. A density of 3.0 or 1.5
        // returns false.
        return Math.abs(density - 2f) < idealRetinaTolerance;
    }

    static public Boolean isRunningOnTabletDevice(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float dpi = metrics.density;

        // clamp the density to a minimum
        float minDpi = 0.5f;
        // Clamping keeps a zero or tiny density from producing infinite or inflated dp sizes in
        // the division below.
        if (dpi < minDpi) dpi = minDpi;

        int pixelWidth = metrics.widthPixels;
        int pixelHeight = metrics.heightPixels;

        float dpWidth = pixelWidth / dpi;
        float dpHeight = pixelHeight / dpi;

        // tablet if the screen is larger than 640x480 dp in either orientation
        boolean isTablet;
        // The longer side is compared with 640 dp and the shorter with 480 dp. For example,
        // 1200x1920 px at density 2 gives 600x960 dp, so 600 > 480 and 960 > 640 make it a tablet.
        if (dpWidth > dpHeight) {
            isTablet = (dpWidth > 640 && dpHeight > 480);
        } else {
            isTablet = (dpWidth > 480 && dpHeight > 640);
        }

        return isTablet;
    }

    public static String getApplicationName(Context context) {

        PackageManager pm = context.getPackageManager();
        String appName;
        try {
            String packageName = context.getPackageName();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If the ApplicationInfo name is null or empty, or the lookup throws, the package name
            // is returned instead, so the result is never left unset.
            if (applicationInfo.name==null || applicationInfo.name.isEmpty())
                appName = packageName;
            else
                appName = applicationInfo.name;
        } catch (PackageManager.NameNotFoundException e) {
            appName = context.getPackageName();
            OffersLog.e("Offers", "Unable to get app name from package - " + e.getLocalizedMessage());
        }
        return appName;
    }

    public static String getApplicationVersion(Context context) {

        PackageManager pm = context.getPackageManager();
        String version = null;
        try {
            version = PackageManagerHelper.getPackageInfo(pm, context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            OffersLog.e("Offers", "Unable to get app version from package - " + e.getLocalizedMessage());
        }
        // This is null when the lookup fails or versionName is absent, so callers must check
        // before using it.
        return version;
    }
    
    public static boolean isRunningOnDeviceWithMinimumAPILevel(int level) {
    	
    	if (Build.VERSION.SDK_INT >= level)
    		return true;
    	
    	return false;
    }

    public static boolean deviceSupportsWebP(Context context) {
        // The answer depends only on the API level (ICE_CREAM_SANDWICH or later), and the context
        // is not used.
        return isRunningOnDeviceWithMinimumAPILevel(Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }
}
