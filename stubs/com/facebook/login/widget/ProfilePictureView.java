package com.facebook.login.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the Facebook SDK's ProfilePictureView: it fetches no picture and always shows the
 * default one.
 */
public class ProfilePictureView extends ImageView {
    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultProfilePicture(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public void setProfileId(String profileId) {
        // No picture is fetched here: the default one stays.
    }
}
