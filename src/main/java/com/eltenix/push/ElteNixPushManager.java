package com.eltenix.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.eltenix.ane.SDKContext;
import com.eltenix.push.utils.MetricsSender;

/**
 * Settings and state of the pushes that {@link ElteNixMessagingService} shows; the static methods
 * reach the app through SDKContext's current context.
 */
public class ElteNixPushManager {
    static final String PREF_SMALL_ICON = "smallIcon";
    static final String PREF_LARGE_ICON = "largeIcon";
    static final String PREF_TOKEN = "token";
    // Keys of a push's data, which the notification's intent carries as extras.
    static final String KEY_PUSH_ID = "push_id";
    static final String KEY_TITLE = "title";
    static final String KEY_TEXT = "text";

    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("eltenix_push", Context.MODE_PRIVATE);
    }

    private static Context getContext() {
        // The static methods below need the extension's activity to be set already.
        return SDKContext.getCurrentContext().getActivity();
    }

    /**
     * Records an "opened" metric when the intent that started the activity carries a push.
     */
    public static void init(Intent intent) {
        // A launch without push_id records nothing, so ordinary starts add no metric.
        if (intent != null && intent.hasExtra(KEY_PUSH_ID)) {
            MetricsSender.record(getContext(), intent.getStringExtra(KEY_PUSH_ID), "opened");
        }
    }

    /**
     * @param name a drawable's name, found as Resources.getIdentifier finds it
     */
    public static void setCustomSmallIcon(String name) {
        // The name is stored as given, not checked. An unknown name leaves the app icon in use
        // when a push comes.
        getPreferences(getContext()).edit().putString(PREF_SMALL_ICON, name).commit();
    }

    public static void setCustomLargeIcon(String name) {
        // An unknown or unset name means the notification has no large icon.
        getPreferences(getContext()).edit().putString(PREF_LARGE_ICON, name).commit();
    }

    /**
     * @return the token the push service last gave, or null before any
     */
    public static String getDeviceId() {
        return getPreferences(getContext()).getString(PREF_TOKEN, null);
    }
}
