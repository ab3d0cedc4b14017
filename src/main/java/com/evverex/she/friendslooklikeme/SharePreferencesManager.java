/*
 * Lazy singleton over the app's private SharedPreferences file, named after the package, with
 * typed get and set per key. getMe needs MyApplication.getAppContext() to be ready on its first
 * call. Setters write with apply, and the sentinel values null, and -1 for int or float, remove
 * the key. Getters return null, 0, 1000 or false when a key is absent.
 */
package com.evverex.she.friendslooklikeme;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferencesManager {
    private static SharePreferencesManager programSettings;
    private SharedPreferences preferences;

    private SharePreferencesManager() {
        this.preferences = MyApplication.getAppContext().getSharedPreferences(MyApplication.getAppContext().getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * The first call builds the instance and every later call returns that same one.
     */
    public static SharePreferencesManager getMe() {
        if (programSettings == null) {
            programSettings = new SharePreferencesManager();
        }
        return programSettings;
    }

    public String getGenericString(String key) {
        return this.preferences.getString(key, null);
    }

    /**
     * A null value removes the key, so getGenericString then returns null again.
     */
    public void setGenericString(String key, String value) {
       SharedPreferences.Editor prefEdito= this.preferences.edit();
       if(value==null)
           prefEdito.remove(key);
       else
           prefEdito.putString(key, value);
       // apply updates the in-memory values at once and writes to disk in the background, so a get
       // right after sees the new value.
       prefEdito.apply();
    }

    public int getGenericInt(String key) {
        return this.preferences.getInt(key, 0);
    }

    /**
     * -1 removes the key instead of storing it, so reading it back gives the default 0, not -1.
     */
    public void setGenericInt(String key, int value) {
        SharedPreferences.Editor prefEdito= this.preferences.edit();
        if(value==-1)
            prefEdito.remove(key);
        else
            prefEdito.putInt(key, value);
        prefEdito.apply();
    }

    public float getGenericFloat(String key) {
        return this.preferences.getFloat(key, 1000);
    }

    public void setGenericFloat(String key, float value) {
        SharedPreferences.Editor prefEdito= this.preferences.edit();
        // -1 removes the key; reading it back then gives 1000.
        if(value==-1)
            prefEdito.remove(key);
        else
            prefEdito.putFloat(key, value);
        prefEdito.apply();
    }

    public boolean getGenericBoolean(String key){
        return preferences.getBoolean(key,false);
    }

    /**
     * false is stored like any value and is indistinguishable from an absent key on read.
     */
    public void setGenericBoolean(String key,boolean value){
        SharedPreferences.Editor prefEdito= this.preferences.edit();
        prefEdito.putBoolean(key,value);
        prefEdito.apply();
    }
}
