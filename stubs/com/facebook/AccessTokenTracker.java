/*
 * Unlike the SDK's tracker, which starts tracking when constructed, this one hears nothing until
 * startTracking() is called.
 */
package com.facebook;

/** Stand-in for the Facebook SDK's AccessTokenTracker. */
public abstract class AccessTokenTracker extends Tracker<AccessToken> {
    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    @Override
    void changed(AccessToken oldValue, AccessToken currentValue) {
        onCurrentAccessTokenChanged(oldValue, currentValue);
    }
}
