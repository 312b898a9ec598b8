// Stand-in for Google Mobile Ads, which no registry here serves: no network, no real ads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
