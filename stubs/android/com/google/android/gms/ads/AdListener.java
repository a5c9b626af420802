// Stand-in for Google Mobile Ads' (pre-20.0) AdListener: the callbacks the app overrides. Here
// only onAdFailedToLoad is ever called, since no ad network exists to serve an ad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
