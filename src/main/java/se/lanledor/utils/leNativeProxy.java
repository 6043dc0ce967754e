/*
 * Forwards every leNativeIf call to a wrapped implementation and moves most of them onto the
 * GLSurfaceView's render thread. Void event methods post a Runnable with glView.queueEvent and
 * return at once; the GL thread later runs the posted Runnables one at a time, in the order they
 * were posted. The getters, InitGame, RegisterJavaMethod, SetScreenWidthAndHeight, UpdateAndRender
 * and UpdateProductList call straight through on the caller's thread instead. Anything those touch
 * is therefore shared with the queued calls.
 */
package se.lanledor.utils;

import android.app.Activity;
import android.opengl.GLSurfaceView;

public class leNativeProxy implements leNativeIf {
    private Activity activity;
    /**
     * Receives each call: on the GL thread for queued methods, and on whichever thread called the
     * proxy for the rest.
     */
    private leNativeIf nativeIf;

    /**
     * Only its event queue is used: queueEvent hands each Runnable to the view's render thread,
     * which runs it some time after the call returns.
     */
    private GLSurfaceView glView;

    /**
     * Nothing is checked. With a null glView each queued method throws NullPointerException when
     * called. A null nativeIf fails at queuing for the method-reference forms, and only later on
     * the GL thread for the anonymous Runnables.
     */
    public leNativeProxy(leNativeIf nativeIfIn, GLSurfaceView glViewIn, Activity activityIn) {
        this.nativeIf = nativeIfIn;
        this.glView = glViewIn;
        this.activity = activityIn;
    }

    // Called from the runnables queued on the GL thread
    public static void invokeDownloadComplete(leNativeProxy proxy, String name) {
        proxy.nativeIf.DownloadComplete(name);
    }

    public static void invokeShowToast(leNativeProxy proxy, String msg, String bgcolor, String fontcolor) {
        proxy.nativeIf.ShowToast(msg, bgcolor, fontcolor);
    }

    public void AdDidShow() {
        // The method reference evaluates nativeIf now, while queuing, and the GL thread later
        // calls AdDidShow on that object; the other method-reference forwards work the same way.
        glView.queueEvent(nativeIf::AdDidShow);
    }

    public void AdFailedToDisplay() {
        glView.queueEvent(nativeIf::AdFailedToDisplay);
    }

    public void AdWillClose() {
        glView.queueEvent(nativeIf::AdWillClose);
    }

    /**
     * data is captured as the same array, not a copy, so the caller must not refill or reuse it
     * until the GL thread has run the call.
     */
    public void AppendData(final String filePath, final int bytesRead, final byte[] data) {
        glView.queueEvent(new Runnable() {

            public void run() {
                nativeIf.AppendData(filePath, bytesRead, data);
            }
        });
    }

    public void BackButtonPressed() {
        glView.queueEvent(nativeIf::BackButtonPressed);
    }

    public void CloseGame() {
        glView.queueEvent(nativeIf::CloseGame);
    }

    public void DownloadComplete(String name) {
        // The anonymous Runnable copies name into its own field through init, which returns the
        // Runnable so it can be queued in one expression; run then forwards that copy together
        // with the enclosing proxy.
        glView.queueEvent(new Runnable() {
            String name;

            public void run() {
                leNativeProxy.invokeDownloadComplete(leNativeProxy.this, name);
            }

            public Runnable init(String nameIn) {
                this.name = nameIn;
                return this;
            }
        }.init(name));
    }

    /**
     * Getters run on the caller's thread and return the wrapped result directly, so they can run
     * while queued events are still pending.
     */
    public int GetAdReward() {
        return nativeIf.GetAdReward();
    }

    public String GetAdUnitName() {
        return nativeIf.GetAdUnitName();
    }

    public String GetBannerAdUnitName() {
        return nativeIf.GetBannerAdUnitName();
    }

    public byte[] GetCurrentGameProgress() {
        return nativeIf.GetCurrentGameProgress();
    }

    public String GetLocalizedTextFor(String key) {
        return nativeIf.GetLocalizedTextFor(key);
    }

    public String GetSaveString() {
        return nativeIf.GetSaveString();
    }

    /**
     * Called straight through, so it finishes before this returns.
     */
    public void InitGame(int width, int height) {
        nativeIf.InitGame(width, height);
    }

    public void LoadSavedGame(final byte[] data, final double serverTime) {
        glView.queueEvent(new Runnable() {
            public void run() {
                nativeIf.LoadSavedGame(data, serverTime);
            }
        });
    }

    public void MenuButtonPressed() {
        glView.queueEvent(new Runnable() {
            public void run() {
                nativeIf.MenuButtonPressed();
            }
        });
    }

    public void OnApplicationDidBecomeActive() {

        glView.queueEvent(nativeIf::OnApplicationDidBecomeActive);
    }

    public void OnApplicationWillResignActive() {

        glView.queueEvent(nativeIf::OnApplicationWillResignActive);
    }

    public void OnDestroy() {
        glView.queueEvent(nativeIf::OnDestroy);
    }

    public void OnGooglePlusSignIn() {
        glView.queueEvent(nativeIf::OnGooglePlusSignIn);
    }

    public void OnGooglePlusSignOut() {
        glView.queueEvent(nativeIf::OnGooglePlusSignOut);
    }

    /**
     * Uses the same init pattern as DownloadComplete: the three values are copied into the
     * Runnable's fields before queuing, and run forwards them in order.
     */
    public void OnOfferwallAdCredited(final int currencyAmount, final int cumilativeTotal, final boolean isUnique) {
        glView.queueEvent(new Runnable() {
            int currencyAmount;
            int cumilativeTotal;
            boolean isUnique;

            public void run() {
                nativeIf.OnOfferwallAdCredited(currencyAmount, cumilativeTotal, isUnique);
            }

            public Runnable init(int amount, int total, boolean unique) {
                this.currencyAmount = amount;
                this.cumilativeTotal = total;
                this.isUnique = unique;
                return this;
            }
        }.init(currencyAmount, cumilativeTotal, isUnique));
    }

    public void OnOfferwallHasChangedAvailability(final boolean shouldShowOfferwall) {
        glView.queueEvent(new Runnable() {
            public void run() {
                nativeIf.OnOfferwallHasChangedAvailability(shouldShowOfferwall);
            }
        });
    }

    public void OnRewardedVideoComplete(final String name, final String rewardType, final int reward) {
        glView.queueEvent(new Runnable() {
            public void run() {
                nativeIf.OnRewardedVideoComplete(name, rewardType, reward);
            }
        });
    }

    public void ProcessPurchase(final String sku, final int quantityPurchased, final boolean consumable, final boolean obtainedViaCheckIn) {
        glView.queueEvent(new Runnable() {

            public void run() {
                nativeIf.ProcessPurchase(sku, quantityPurchased, consumable, obtainedViaCheckIn);
            }
        });
    }

    public void RegisterJavaMethod(String methodName, String methodSignature, String routerCallback, Object routerInstance, int id) {
        nativeIf.RegisterJavaMethod(methodName, methodSignature, routerCallback, routerInstance, id);
    }

    public void ReportGyro(final float vx, final float vy, final float vz) {
        glView.queueEvent(new Runnable() {

            public void run() {
                nativeIf.ReportGyro(vx, vy, vz);
            }
        });
    }

    /**
     * xTouch and yTouch are queued as the same arrays, so ReportTouches sees their contents at run
     * time, not at call time.
     */
    public void ReportTouches(final int numPressedTouch, final int[] xTouch, final int[] yTouch, final int trashHoldPress, final double timeDelta) {
        glView.queueEvent(new Runnable() {

            public void run() {
                nativeIf.ReportTouches(numPressedTouch, xTouch, yTouch, trashHoldPress, timeDelta);
            }
        });
    }

    public void SetInterstitialLoaded(final boolean interstitialLoaded) {
        glView.queueEvent(new Runnable() {
            public void run() {
                nativeIf.SetInterstitialLoaded(interstitialLoaded);
            }
        });
    }

    /**
     * Values reach the wrapped SetProductInfo by position: sInappPurchaseSku arrives as title,
     * sLocalPriceString as price, sLocalPriceValue as date, sLocalCurrencyCode as priceValue and
     * negativeButtonText as currencyCode.
     */
    public void SetProductInfo(final String sInappPurchaseSku, final String sLocalPriceString, final String sLocalPriceValue, final String sLocalCurrencyCode, final String negativeButtonText) {
        glView.queueEvent(new Runnable() {

            public void run() {
                nativeIf.SetProductInfo(sInappPurchaseSku, sLocalPriceString, sLocalPriceValue, sLocalCurrencyCode, negativeButtonText);
            }

        });
    }


    public void SetRewardedVideoLoaded(final boolean loaded) {
        glView.queueEvent(new Runnable() {
            public void run() {
                nativeIf.SetRewardedVideoLoaded(loaded);
            }
        });
    }

    /**
     * Direct call: the new size reaches the wrapped object before this returns, ahead of any event
     * still waiting in the GL queue.
     */
    public void SetScreenWidthAndHeight(int width, int height) {
        nativeIf.SetScreenWidthAndHeight(width, height);
    }

    /**
     * By position, message becomes the interface's okText and negativeButtonText its cancelText.
     */
    public void ShowPopup(final String title, final String message, final String negativeButtonText) {
        glView.queueEvent(new Runnable() {

            public void run() {
                nativeIf.ShowPopup(title, message, negativeButtonText);
            }

        });
    }

    /**
     * The Runnable's fields shadow the parameters, so run reads the copies that init made.
     */
    public void ShowToast(String msg, String bgcolor, String fontcolor) {
        glView.queueEvent(new Runnable() {
            String bgcolor;
            String fontcolor;
            String msg;

            public void run() {
                leNativeProxy.invokeShowToast(leNativeProxy.this, msg, bgcolor, fontcolor);
            }

            public Runnable init(String msgIn, String bgcolorIn, String fontcolorIn) {
                this.msg = msgIn;
                this.bgcolor = bgcolorIn;
                this.fontcolor = fontcolorIn;
                return this;
            }
        }.init(msg, bgcolor, fontcolor));
    }

    public void UpdateAndRender() {
        nativeIf.UpdateAndRender();
    }

    public void UpdateProductList() {
        nativeIf.UpdateProductList();
    }
}
