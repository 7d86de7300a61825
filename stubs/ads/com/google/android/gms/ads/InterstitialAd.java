// Stand-in for Google Mobile Ads' InterstitialAd (the ads service cannot be had here): it loads
// no ad, and show() shows none.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * Real show() displays a loaded full-screen ad; here nothing.
     */
    public void show() {
    }
}
