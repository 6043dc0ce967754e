/*
 * Handles the stage after the ad: preload can create its interstitial early, and display records
 * the request to notify. Its first user response, whatever its value, calls onPostrollClosed, and
 * later responses are ignored.
 */
package com.zalvebex.ads;

import android.app.Activity;

public class Postroll extends RichMediaDialog {

    private AdDisplayRequest mAdDisplayRequest;
    private boolean mHasResponded;

    public Postroll(MraidConfig mraidConfig, DialogConfig dialogConfig, MRaidInterstitialFactory mraidFactory, DialogFactory dialogFactory) {
        super(mraidConfig, dialogConfig, mraidFactory, dialogFactory);
    }

    public void display(Activity activity, AdDisplayRequest displayRequest) {
        // Stored before display starts so that a response arriving during display can reach the
        // request.
        mAdDisplayRequest = displayRequest;
        super.display(activity);
    }

    public void preload(Activity activity) {
        createMraidInterstitial(activity);
    }

    @Override
    protected void onUserResponse(boolean watchAgain) {
        if(!mHasResponded) {
            mHasResponded = true;
            if(mAdDisplayRequest != null) {
                mAdDisplayRequest.onPostrollClosed();
            }
        }
    }
}
