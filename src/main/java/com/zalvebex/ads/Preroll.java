/*
 * Handles the stage before the ad: display records the request, and only the first user response
 * is forwarded to onPrerollClosed with the user's choice. A dismiss call that follows a button
 * press therefore cannot override that choice.
 */
package com.zalvebex.ads;

import android.app.Activity;

public class Preroll extends RichMediaDialog {

    private AdDisplayRequest mAdDisplayRequest;
    private boolean mHasResponded = false;

    public Preroll(MraidConfig mraidConfig, DialogConfig dialogConfig, MRaidInterstitialFactory mraidFactory, DialogFactory dialogFactory) {
        super(mraidConfig, dialogConfig, mraidFactory, dialogFactory);
    }

    @Override
    public void onUserResponse(boolean watchAgain) {
        if(!mHasResponded) {
            mHasResponded = true;
            if(mAdDisplayRequest != null) {
                mAdDisplayRequest.onPrerollClosed(watchAgain);
            }
        }

    }

    public void display(Activity activity, AdDisplayRequest displayRequest) {
        mAdDisplayRequest = displayRequest;
        super.display(activity);
    }
}
