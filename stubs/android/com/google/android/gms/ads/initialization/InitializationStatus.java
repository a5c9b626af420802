// Stand-in for Google Mobile Ads' InitializationStatus: the app uses it as a type only (there are
// no ad adapters here to report on).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
