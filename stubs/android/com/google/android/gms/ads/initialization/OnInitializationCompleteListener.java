// Stand-in for Google Mobile Ads' OnInitializationCompleteListener (the app passes lambdas and an
// anonymous class).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
