/*
 * Declares one method per event or query passed between the Android host and the game side:
 * lifecycle and input events, ad, offerwall and purchase results, save data, localized text,
 * product info, and getters the host reads. leNativeProxy implements it by wrapping another
 * implementation. It queues most void calls onto the GL thread and calls the getters, InitGame,
 * RegisterJavaMethod, SetScreenWidthAndHeight, UpdateAndRender and UpdateProductList directly.
 */
package se.lanledor.utils;

public interface leNativeIf {

    void AdDidShow();

    void AdFailedToDisplay();

    void AdWillClose();

    void AppendData(String filePath, int bytesRead, byte[] data);

    void BackButtonPressed();

    void CloseGame();

    void DownloadComplete(String name);

    int GetAdReward();

    String GetAdUnitName();

    String GetBannerAdUnitName();

    byte[] GetCurrentGameProgress();

    String GetLocalizedTextFor(String key);

    String GetSaveString();

    void InitGame(int width, int height);

    void LoadSavedGame(byte[] data, double serverTime);

    void MenuButtonPressed();

    void OnApplicationDidBecomeActive();

    void OnApplicationWillResignActive();

    void OnDestroy();

    void OnGooglePlusSignIn();

    void OnGooglePlusSignOut();

    void OnOfferwallAdCredited(int currencyAmount, int cumulativeTotal, boolean isUnique);

    void OnOfferwallHasChangedAvailability(boolean available);

    void OnRewardedVideoComplete(String name, String rewardType, int reward);

    void ProcessPurchase(String sku, int quantityPurchased, boolean consumable, boolean obtainedViaCheckIn);

    void RegisterJavaMethod(String methodName, String methodSignature, String routerCallback, Object routerInstance, int id);

    void ReportGyro(float vx, float vy, float vz);

    /**
     * The proxy queues xTouch and yTouch as the same arrays, not copies, so they must stay
     * unchanged until the call runs.
     */
    void ReportTouches(int numPressedTouch, int[] xTouch, int[] yTouch, int trashHoldPress, double timeDelta);

    void SetInterstitialLoaded(boolean loaded);

    /**
     * The proxy's implementation names these five parameters differently and passes them on by
     * position.
     */
    void SetProductInfo(String title, String price, String date, String priceValue, String currencyCode);

    void SetRewardedVideoLoaded(boolean loaded);

    void SetScreenWidthAndHeight(int width, int height);

    void ShowPopup(String title, String okText, String cancelText);

    void ShowToast(String message, String background, String color);

    void UpdateAndRender();

    void UpdateProductList();
}
