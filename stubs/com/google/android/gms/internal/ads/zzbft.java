// Stand-in for the Google Mobile Ads internal that a broadcast receiver reports to: it keeps the
// last event code it was given.
package com.google.android.gms.internal.ads;

public class zzbft {
    public volatile int lastEvent = -1;

    public void d(int event) {
        lastEvent = event;
    }
}
