// Stand-in for the Facebook mediation adapter of Google Mobile Ads: the app only names its class
// (as the key of network extras); no ad network exists here.
package com.google.ads.mediation.facebook;

public class FacebookAdapter {
}
