// Stand-in for com.google.android.gms.ads.AdListener of Google Mobile Ads (the old API before 20.0, with
// onAdFailedToLoad(int)), which no registry here serves. The ad stand-ins (doubleclick/) call it.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}
