// Stand-in for Google Mobile Ads, which no registry here serves: loading gives a blank ad at once,
// and showing it opens a blank full-screen dialog.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;

public class InterstitialAd {
    private final Context context;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // This calls back at once on the calling thread, while the real ad loads asynchronously.
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen).show();
    }
}
