/*
 * Unlike the SDK's tracker, which starts tracking when constructed, this one needs startTracking()
 * first.
 */
package com.facebook;

/** Stand-in for the Facebook SDK's ProfileTracker. */
public abstract class ProfileTracker extends Tracker<Profile> {
    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    @Override
    void changed(Profile oldValue, Profile currentValue) {
        onCurrentProfileChanged(oldValue, currentValue);
    }
}
