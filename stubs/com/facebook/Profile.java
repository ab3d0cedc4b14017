package com.facebook;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Facebook SDK's Profile: the signed-in user's id and name. The current profile
 * lives as long as the process; each change reaches the trackers that track.
 */
public class Profile implements Parcelable {
    private static Profile currentProfile;
    private final String id;
    private final String name;

    /**
     * The SDK's Profile also carries first, middle and last name and a link.
     */
    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile oldProfile = currentProfile;
        currentProfile = profile;
        Tracker.notifyTrackers(ProfileTracker.class, oldProfile, profile);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel source) {
            return new Profile(source.readString(), source.readString());
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };
}
