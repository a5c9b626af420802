// Stand-in for Google Mobile Ads' AdRequest: no ad network exists here, so a request only
// carries what the app put in it and is never sent anywhere.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    public static final int GENDER_MALE = 1;

    private final Map<Class<?>, Bundle> networkExtras;
    private final int gender;

    private AdRequest(Builder builder) {
        networkExtras = new HashMap<>(builder.networkExtras);
        gender = builder.gender;
    }

    public static class Builder {
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
        private int gender;

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
