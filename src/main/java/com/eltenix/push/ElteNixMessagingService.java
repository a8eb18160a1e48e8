/*
 * Handles push-service callbacks. Each new token overwrites the one that
 * ElteNixPushManager.getDeviceId reads. Each data message first records a "received" metric, then
 * posts a notification built from the message's title and text. Icon names stored by
 * ElteNixPushManager are looked up as drawables only when a push is shown, and the app icon is the
 * fallback small icon. Tapping the notification launches the app with every data entry copied as
 * an extra, which is how ElteNixPushManager.init later finds the push id and records "opened".
 */
package com.eltenix.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.eltenix.push.utils.MetricsSender;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Keeps the push token and shows each incoming push as a notification that opens the app.
 */
public class ElteNixMessagingService extends FirebaseMessagingService {
    private static final String CHANNEL_ID = "eltenix_push";

    @Override
    public void onNewToken(String token) {
        // commit writes at once, and putString replaces the earlier value, so only the latest
        // token is ever kept.
        ElteNixPushManager.getPreferences(this).edit().putString(ElteNixPushManager.PREF_TOKEN, token).commit();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        // The metric is stored before any notification work, so a push counts as received even
        // when posting it fails afterwards.
        MetricsSender.record(this, data.get(ElteNixPushManager.KEY_PUSH_ID), "received");

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a notification needs a channel, and creating a channel whose id already
            // exists adds no second channel, so doing it for every message is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        SharedPreferences preferences = ElteNixPushManager.getPreferences(this);
        int smallIcon = getDrawableId(preferences.getString(ElteNixPushManager.PREF_SMALL_ICON, null));
        // getDrawableId returns 0 both when no name is stored and when the name matches no
        // drawable, so either case falls back to the application's icon.
        builder.setSmallIcon(smallIcon != 0 ? smallIcon : getApplicationInfo().icon)
                .setContentTitle(data.get(ElteNixPushManager.KEY_TITLE))
                .setContentText(data.get(ElteNixPushManager.KEY_TEXT))
                .setAutoCancel(true);
        int largeIcon = getDrawableId(preferences.getString(ElteNixPushManager.PREF_LARGE_ICON, null));
        if (largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), largeIcon));
        }

        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        // This one truncated clock value is both the PendingIntent request code and the
        // notification id, so pushes that arrive in different milliseconds get their own
        // notification and tap intent instead of replacing an earlier one.
        int id = (int) System.currentTimeMillis();
        builder.setContentIntent(PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(id, builder.build());
    }

    /**
     * A plain name is looked up as a drawable of this package, while a fully qualified name such
     * as "android:drawable/star_on" names its own package and type.
     */
    private int getDrawableId(String name) {
        return name == null ? 0 : getResources().getIdentifier(name, "drawable", getPackageName());
    }
}
