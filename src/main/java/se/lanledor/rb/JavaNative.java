/*
 * Declares the Java side of the game engine's native interface: every method here is native and
 * bound through JNI. Calls go both ways: Java reports lifecycle, touch and gyro input, store, ad
 * and download events into the engine, and asks it for localized text, save data and ad settings.
 * Renderer and GameServiceManager reach these methods through NIFCallWrapper.GetIf() instead of
 * holding a JavaNative.
 */
package se.lanledor.rb;

import se.lanledor.utils.leNativeIf;

public class JavaNative implements leNativeIf {
    public native void InitJava();

    public native void CloseGame();
    public native void UpdateAndRender();
    /**
     * Renderer calls InitGame with the surface size on the first surface change, and
     * SetScreenWidthAndHeight on every later one.
     */
    public native void InitGame(int width, int height);

    public native void MenuButtonPressed();
    public native void BackButtonPressed();

    public native void OnDestroy();
    public native void OnApplicationDidBecomeActive();
    public native void OnApplicationWillResignActive();

    // Sensors
    public native void ReportGyro(float wx, float wy, float wz);
    /**
     * arrayX and arrayY carry the touch coordinates in parallel, with numTouches as their count.
     */
    public native void ReportTouches(int numTouches, int[] arrayX, int[] arrayY, int pointerAction, double timeStamp);

    public native void RegisterJavaMethod(String name, String methodname, String args, Object object, int what);

    public native void setupNativeCrashHandler( String logdir);

    public native void ShowToast(String text, String background, String color);

    public native void SetScreenWidthAndHeight(int width, int height);
    public native double GetTimeForMaxLockpicks();
    /**
     * initServices calls this once the game clients exist and an interface is present.
     */
    public native void OnGooglePlusSignIn();
    public native void OnGooglePlusSignOut();

    //For Payments
    public native void SetProductInfo(String productId, String friendlyName, String price, String description, String currencyCode);
    public native void UpdateProductList();
    public native void ProcessPurchase(String productId, int method, boolean validsig, boolean isValid);

    //For Ads
    public native void SetInterstitialLoaded(boolean loaded);
    public native void SetRewardedVideoLoaded(boolean loaded);
    public native void AdWasDisplayed(boolean available);
    public native void OnRewardedVideoComplete(String unitReward, String rewardName, int rewarsAmount) ;

    public native void OnOfferwallAdCredited(int vcs, int availableVcs,  boolean secondChance ) ;

    public native void OnOfferwallHasChangedAvailability( boolean offerwallHasAds ) ;
    public native int GetAdReward();
    public native String GetAdUnitName();
    public native String GetBannerAdUnitName();
    public native void SetAdAvailble(String unitname, boolean value);

    public native byte[] GetCurrentGameProgress();

    //For PopUp
    public native void ShowPopup(String tag, String head, String text);

    //For Localization
    public native String GetLocalizedTextFor(String id);

    //For saving & loading
    public native String GetSaveString();
    /**
     * GameServiceManager.loadSnapshot calls LoadSavedGame with the snapshot bytes and the
     * metadata's h value converted to double.
     */
    public native void LoadSavedGame(byte[] data, double m_serverTime );

    public native void DownloadComplete(String fileId);
    public native void AppendData(String fileId, int retryDownload, byte[] data);

    public native void AdDidShow();
    public native void AdFailedToDisplay();
    public native void AdWillClose();

}
