/*
 * Provides the shared display logic for preroll and postroll prompts: display picks the MRAID
 * interstitial when an MraidConfig exists and a native dialog otherwise. As the interstitial's
 * listener, it turns accept into onUserResponse(true) and reject or hide into false, while the
 * dialog factory calls onUserResponse directly. An interstitial may be created before display;
 * mMraidLoaded and mStartTime make show wait until both loading and display have happened.
 */
package com.zalvebex.ads;

import android.app.Activity;
import android.graphics.Color;

import com.zalvebex.mraid.MRAIDInterstitial;
import com.zalvebex.mraid.MRAIDInterstitialListener;

import java.util.Date;

public abstract class RichMediaDialog implements MRAIDInterstitialListener {

    private static final String BASE_URL = "http://www.adhost.example";
    private static final int BACKGROUND_COLOR = Color.TRANSPARENT;

    /**
     * Null means no rich media, in which case display falls back to the dialog described by
     * mDialogConfig.
     */
    final MraidConfig mMraidConfig;
    MRAIDInterstitial mMraidInterstitial;
    private boolean mMraidLoaded;

    final DialogConfig mDialogConfig;

    private final MRaidInterstitialFactory mMraidInterstitialFactory;
    private final DialogFactory mDialogFactory;
    /**
     * Set by display and read only as a sign that display has been called.
     */
    private Date mStartTime;


    public RichMediaDialog(MraidConfig mraidConfig, DialogConfig dialogConfig, MRaidInterstitialFactory mraidInterstitialFactory, DialogFactory dialogFactory) {
        mMraidConfig = mraidConfig;
        mDialogConfig = dialogConfig;
        mMraidInterstitialFactory = mraidInterstitialFactory;
        mDialogFactory = dialogFactory;
    }

    void display(Activity activity) {
        mStartTime = new Date();
        if (mMraidConfig != null) {
            createAndShowRichMedia(activity);
        } else {
            createAndShowDialog(activity);
        }
    }

    /**
     * Does not create another interstitial if one already exists, for example from
     * Postroll.preload; one that has already loaded is shown here.
     */
    void createAndShowRichMedia(Activity activity) {
        // For example, after Postroll.preload the interstitial exists but may not have loaded yet;
        // neither branch then shows it, and mraidInterstitialLoaded shows it later.
        if (mMraidConfig != null && mMraidInterstitial == null) {
            createMraidInterstitial(activity);
        } else if (mMraidInterstitial != null && mMraidLoaded) {
            mMraidInterstitial.show();
        }
    }

    void createMraidInterstitial(Activity activity) {


        if (mMraidConfig != null) {
            // Built from the configured script with a transparent background, an empty string
            // array and this object as listener. createAndShowRichMedia checks this field to avoid
            // building a second interstitial.
            mMraidInterstitial = mMraidInterstitialFactory.createInterstitial(activity,
                    BASE_URL,
                    mMraidConfig.script,
                    BACKGROUND_COLOR,
                    new String[]{},
                    this,
                    null);
        }
    }

    void createAndShowDialog(Activity activity) {


        // Only the two-argument DialogConfig constructor sets continueText. A set value therefore
        // chooses the single-button confirmation dialog, and null chooses the Yes/No offer.
        if (mDialogConfig.continueText == null) {
            mDialogFactory.showRewardedOfferDialog(activity,
                    mDialogConfig.message,
                    mDialogConfig.yesText,
                    mDialogConfig.noText,
                    this);
        } else {
            mDialogFactory.showRewardedConfirmationDialog(activity,
                    mDialogConfig.continueText,
                    mDialogConfig.message,
                    this);
        }
    }

    @Override
    public void mraidInterstitialLoaded(MRAIDInterstitial mraidInterstitial) {
        // Shown once it has loaded and display has been asked for, whichever comes last.
        mMraidLoaded = true;
        if (mStartTime != null) {
            mMraidInterstitial.show();
        }
    }

    @Override
    public void mraidInterstitialShow(MRAIDInterstitial mraidInterstitial) {
    }

    @Override
    public void mraidInterstitialHide(MRAIDInterstitial mraidInterstitial) {
        // Closing the interstitial counts as declining; in Preroll and Postroll this has no effect
        // if a response was already reported.
        onUserResponse(false);
    }

    @Override
    public void mraidInterstitialFailedToLoad(MRAIDInterstitial mraidInterstitial) {
    }

    @Override
    public void mraidInterstitialAcceptPressed(MRAIDInterstitial mraidInterstitial) {
        onUserResponse(true);
    }

    @Override
    public void mraidInterstitialRejectPressed(MRAIDInterstitial mraidInterstitial) {
        onUserResponse(false);
    }

    @Override
    public void mraidInterstitialReplayVideoPressed(MRAIDInterstitial mraidInterstitial) {
    }


    /**
     * May be called more than once per display, from the dialog and interstitial paths; both
     * subclasses shown act only on the first call.
     */
    protected abstract void onUserResponse(boolean watchAgain);

    public static class DialogConfig {
        public final String continueText;
        public final String yesText;
        public final String noText;
        public final String message;

        public DialogConfig(String yesText, String noText, String message) {
            this.yesText = yesText;
            this.noText = noText;
            this.message = message;
            continueText = null;
        }

        public DialogConfig(String continueText, String message) {
            this.continueText = continueText;
            this.message = message;
            yesText = null;
            noText = null;
        }
    }

    public static class MraidConfig {
        public final String script;

        public MraidConfig(String script) {
            this.script = script;
        }
    }
}
