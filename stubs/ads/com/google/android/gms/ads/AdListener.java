// Stand-in for Google Mobile Ads' AdListener (the ads service cannot be had here). No ad ever
// loads, so the stand-in never calls it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
