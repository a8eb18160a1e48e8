package com.eltenix.core.extensions.udids;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * Keeps one OpenUDID for the device in the app's preferences; {@link #sync(Context)} must run
 * before {@link #getOpenUDID()} answers.
 */
public class OpenUDID_manager {
    private static final String PREFS_NAME = "openudid_prefs";
    private static final String PREF_KEY = "openudid";

    private static String OpenUDID;
    private static boolean mInitialized;

    /**
     * Loads the saved id; the first time, makes it from ANDROID_ID, or at random when there is
     * none, and saves it.
     */
    public static void sync(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = preferences.getString(PREF_KEY, null);
        // Only the first sync makes an id. Later syncs keep the saved one, even if ANDROID_ID has
        // changed since.
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null) {
                // The random id is saved at once below, so later runs get the same one.
                id = UUID.randomUUID().toString();
            }
            preferences.edit().putString(PREF_KEY, id).commit();
        }
        OpenUDID = id;
        mInitialized = true;
    }

    /**
     * This is null until sync has run, so check isInitialized first.
     */
    public static String getOpenUDID() {
        return OpenUDID;
    }

    public static boolean isInitialized() {
        return mInitialized;
    }
}
