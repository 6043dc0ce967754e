/*
 * Gathers device, display, app and network details. The constructor takes a one-time snapshot from
 * the activity: the visible window frame, display metrics, a tablet flag, the app label, the
 * Android ID and the Wi-Fi MAC address. These go into fields that plain getters return. The other
 * getters query Build, resources, PackageManager, ConnectivityManager or WebView on each call.
 * getDeviceIdentifier works out an identifier once and keeps it in PersistentStorage under
 * "deviceID", so later calls reuse the stored value.
 */
package com.zalvebex.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalvebex.ActivityProvider;
import com.zalvebex.log.FuseLog;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceInfo
{
  private static final String TAG = "DeviceInfo";

  /**
   * Application context taken from the activity; only this context is kept, not the activity.
   */
  private final Context mContext;
  private final PersistentStorage mPersistentStorage;
  private final ActivityProvider mActivityProvider;
  /**
   * True when the physical screen diagonal is at least 6.5 inches, computed in the constructor.
   */
  public final boolean isTablet;
  /**
   * Mixes sources: height and width come from the full display metrics, top and bottom from the
   * visible window frame.
   */
  private final Rect mWindowRect;

  private final double mScreenScale;
  private final String mAppName;
  private final String mAndroidId;

  private String macAddress;

  public DeviceInfo(final Activity activity, PersistentStorage persistentStorage, ActivityProvider activityProvider)
  {
    mContext = activity.getApplicationContext();
    mPersistentStorage = persistentStorage;
    mActivityProvider = activityProvider;

    android.graphics.Rect rect = new android.graphics.Rect();
    // Fills rect with the part of the window not covered by system decorations; only its top and
    // bottom are kept.
    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

    DisplayMetrics dms = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(dms);

    int height = dms.heightPixels;
    int width = dms.widthPixels;
    // Pixels divided by dots per inch on each axis, then Pythagoras; 1080x1920 at 480 dpi gives
    // 2.25 by 4.0 inches, about 4.59 diagonal, so not a tablet, while 1600x2560 at 320 dpi gives 5
    // by 8, about 9.43, a tablet.
    double heightInches = (dms.heightPixels / dms.ydpi);
    double widthInches = (dms.widthPixels / dms.xdpi);
    double diagonalInches = Math.sqrt(Math.pow(heightInches, 2) + Math.pow(widthInches, 2));
    isTablet = (diagonalInches >=6.5);

    mWindowRect = new Rect(height, width, rect.top, rect.bottom);
    // Logical density factor, 1.0 at 160 dpi, so a 480 dpi screen gives 3.0.
    mScreenScale = dms.density;

    ApplicationInfo appInfo = mContext.getApplicationInfo();
    String name = mContext.getPackageManager().getApplicationLabel(appInfo).toString();
    // An empty or null label from PackageManager falls back to the string resource named in the
    // application info.
    if(StringUtil.isNullOrEmpty(name)){
      name = mContext.getString(appInfo.labelRes);
    }
    mAppName = name;

    mAndroidId =
      Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

    // Any exception while querying Wi-Fi leaves macAddress null.
    try
    {
      WifiManager manager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
      String address = manager.getConnectionInfo().getMacAddress();
      // An address equal to this literal is stored as null, the same as no address.
      if (address.equals("02:00:00:00:00:00"))
      {
        address = null;
      }

      macAddress = address;
    }
    catch (Exception e)
    {
      // MAC address is unavailable; leave it unset
    }
  }

  public String getAndroidID()
  {
    return mAndroidId;
  }

  /**
   * Order of sources: stored value, then a name-based (MD5, type 3) UUID of the UTF-8 Android ID
   * unless it is null or equals the listed literal, then a random UUID. The same Android ID always
   * gives the same UUID.
   */
  public String getDeviceIdentifier()
  {
    String deviceIdentifier = mPersistentStorage.getValue("deviceID");
    if(deviceIdentifier != null)
    {
      FuseLog.v(TAG, "Using cached device identifier: " + deviceIdentifier);
    }
    else
    {
      String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
      if(androidId != null
         && !androidId.equals("9774d56d682e549c"))
      {
        try
        {
          deviceIdentifier =
            UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
          FuseLog.i(TAG, "Using UUID from Android ID: " + androidId + " -> " + deviceIdentifier);
        }
        catch(UnsupportedEncodingException e) {}
      }

      if(deviceIdentifier == null)
      {
        deviceIdentifier = UUID.randomUUID().toString();
        FuseLog.i(TAG, "Using generated UUID: " + deviceIdentifier);
      }

      // Written only when newly derived; the cached path never rewrites storage.
      mPersistentStorage.setValue("deviceID", deviceIdentifier);
    }

    return deviceIdentifier;
  }

  public String getGameVersion()
  {
    // Returned unchanged when the package lookup throws NameNotFoundException.
    String gameVersionString = "unknown";
    try
    {
      PackageInfo pInfo;
      pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
      gameVersionString = pInfo.versionName;
    }
    catch(PackageManager.NameNotFoundException e)
    {
      FuseLog.e(TAG, "Could not retrieve game version from the manifest", e);
    }

    return gameVersionString;
  }

  /**
   * Reads the boolean manifest meta-data key com.zalvebex.usessl. A missing key, missing
   * meta-data or a failed lookup all give false.
   */
  public boolean useSSL()
  {
    boolean useSSL = false;
    PackageManager packageManager = mContext.getPackageManager();

    try
    {
      ApplicationInfo appInfo =
        packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
      Bundle metaData = appInfo.metaData;
      if(metaData != null)
      {
        useSSL = metaData.getBoolean("com.zalvebex.usessl",false);
      }

      if(useSSL)
      {
        Log.i("FuseSDK", "SSL has been enabled");
      }
    }
    catch(PackageManager.NameNotFoundException e)
    {
      FuseLog.e(TAG, "Could not get package info for expected package name", e);
    }

    return useSSL;
  }

  public String getDeviceName()
  {
    return Build.DEVICE;
  }

  public String getDeviceModel()
  {
    return Build.MODEL;
  }

  public String getDeviceHardwareName()
  {
    return Build.HARDWARE;
  }

  /**
   * Decimal string of the API level, for example "28".
   */
  public String getDeviceSDKLevel()
  {
    return String.valueOf(Build.VERSION.SDK_INT);
  }

  public String getLocaleLanguage()
  {
    return mContext.getResources().getConfiguration().locale.getLanguage();
  }

  public String getLocaleCountry()
  {
    return mContext.getResources().getConfiguration().locale.getCountry();
  }

  public Rect getVisibleWindowSize()
  {
    return mWindowRect;
  }

  public boolean isConnectedToWifi()
  {
    boolean isConnected = false;

    try
    {
      ConnectivityManager connectivityManager =
        (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      // True only when an active network exists, is connected and is of Wi-Fi type; a
      // SecurityException leaves false.
      isConnected =
        networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
    catch(SecurityException e)
    {
      FuseLog.w(TAG, "Could not determine if connected to wifi", e);
    }

    return isConnected;
  }

  public boolean isConnectedToInternet()
  {
    boolean isConnected = false;

    try
    {
      ConnectivityManager connectivityManager =
        (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      // Any connected active network counts, whatever its type.
      isConnected = networkInfo != null && networkInfo.isConnected();
    }
    catch(SecurityException e)
    {
      FuseLog.w(TAG, "Could not determine if connected to internet", e);
    }

    return isConnected;
  }

  /**
   * Tries WebSettings.getDefaultUserAgent on API 17 and above. If that fails or is unavailable, it
   * builds a WebView to read the string. The result stays null if both fail.
   */
  public String getUserAgent()
  {
    String userAgent = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      try {
        userAgent = WebSettings.getDefaultUserAgent(mContext);
      } catch (Exception e) {
        FuseLog.d(TAG, "Could get not user agent through WebSettings.getDefaultUserAgent");
      }
    }

    // if we failed on a JB device, or if we're not on jb, revert to this way of grabbing user agent
    if (userAgent == null) {
      try {
        userAgent = (new WebView(mContext)).getSettings().getUserAgentString();
      } catch (Exception e) {
        FuseLog.d(TAG, "Could get not user agent through new WebView(activity).getSettings().getUserAgentString();");
      }
    }

    return userAgent;
  }

  public String getApplicationBundleName()
  {
    // mContext is already the application context, so this gives the same package name as
    // mContext.getPackageName().
    return mContext.getApplicationContext().getPackageName();
  }

  public double getScreenScale()
  {
    return mScreenScale;
  }

  public String getMacAddress(){
    return macAddress;
  }

  public String getAppName(){
    return mAppName;
  }

  /**
   * Holds display height and width in pixels plus the visible frame's top and bottom edges.
   */
  public static class Rect
  {
    public final int height;
    public final int width;
    public final int top;
    public final int bottom;

    public Rect(int height, int width, int top, int bottom)
    {
      this.height = height;
      this.width = width;
      this.top = top;
      this.bottom = bottom;
    }
  }
}
