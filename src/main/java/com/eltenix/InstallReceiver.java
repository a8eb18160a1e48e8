package com.eltenix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives Google Play's INSTALL_REFERRER broadcast and keeps its referrer for
 * {@link #getReferral(Context)}.
 */
public class InstallReceiver extends BroadcastReceiver {
    private static final String PREFS_NAME = "eltenix_install";
    private static final String PREF_REFERRER = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each broadcast overwrites the earlier referrer. commit() writes before onReceive
        // returns, because the process may end right after the broadcast.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(PREF_REFERRER, intent.getStringExtra("referrer")).commit();
    }

    /**
     * @return the saved referrer, "" when none has come
     */
    public static String getReferral(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PREF_REFERRER, "");
    }
}
