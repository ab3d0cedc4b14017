package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.Account;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import org.json.JSONObject;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's LoginManager, with no Facebook dialog: logging in signs in the
 * account of the file that the system property facebook.account names (see Account), or cancels
 * when none is set.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Completes before returning. The SDK returns first and reports later through the
     * CallbackManager.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        JSONObject account = Account.load();
        if (account == null) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        String id = account.optString("id");
        AccessToken accessToken = new AccessToken(id, permissions);
        AccessToken.setCurrentAccessToken(accessToken);
        Profile.setCurrentProfile(new Profile(id, account.optString("name")));
        if (callback != null) {
            callback.onSuccess(new LoginResult(accessToken));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
