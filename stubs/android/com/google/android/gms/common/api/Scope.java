// Stand-in for Google Play services' Scope: an OAuth scope URI asked for at sign-in.
package com.google.android.gms.common.api;

/**
 * No equals here, unlike the real Scope, which compares URIs.
 */
public class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    @Override
    public String toString() {
        return scopeUri;
    }
}
