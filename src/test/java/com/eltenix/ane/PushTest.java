/*
 * Runs the push path end to end under Robolectric. AirHost plays the AIR side, a real
 * ElteNixMessagingService receives tokens and messages, and notifications are read back from the
 * shadow NotificationManager. Each test starts with a launcher activity registered, because the
 * service builds its tap intent from the package's launch intent.
 */
package com.eltenix.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.eltenix.push.ElteNixMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private AirHost host;
    private ElteNixMessagingService service;

    @Before
    public void setUp() {
        host = new AirHost();
        // The AIR app's launch activity, which a tapped notification opens.
        ComponentName launcher = new ComponentName(host.activity, Activity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Robolectric's package manager lists no launcher by default, and without this
        // MAIN/LAUNCHER filter getLaunchIntentForPackage would find no activity to open.
        shadowOf(host.activity.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(host.activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        service = Robolectric.setupService(ElteNixMessagingService.class);
        // initNativeCode makes this context SDKContext's current one, and ElteNixPushManager's
        // static methods reach the app through it.
        host.call("initNativeCode");
    }

    @Test
    public void deviceIdIsTheLastToken() {
        assertNull(host.call("getDeviceId"));
        service.onNewToken("token-1");
        service.onNewToken("token-2");
        assertEquals("token-2", host.call("getDeviceId"));
    }

    @Test
    public void pushShowsANotificationAndItsMetrics() throws Exception {
        // Fully qualified names resolve to framework drawables, so the test needs no resources of
        // its own.
        host.call("setSmallIcon", "android:drawable/star_on");
        host.call("setLargeIcon", "android:drawable/star_big_on");
        Notification notification = receive("push-1");
        assertEquals(android.R.drawable.star_on, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));

        // The saved intent carries the push data as extras, and making it the activity's intent
        // lets initPush find push_id and record the second metric, "opened".
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        host.activity.setIntent(opened);
        host.call("initPush");
        JSONArray metrics = new JSONArray(host.call("getPushDataToSend"));
        assertEquals(2, metrics.length());
        assertEquals("push-1", metrics.getJSONObject(0).getString("id"));
        assertEquals("received", metrics.getJSONObject(0).getString("event"));
        assertEquals("push-1", metrics.getJSONObject(1).getString("id"));
        assertEquals("opened", metrics.getJSONObject(1).getString("event"));
        // Reading drains the store, so the second read gets the empty string rather than "[]".
        assertEquals("", host.call("getPushDataToSend"));
    }

    @Test
    public void withoutCustomIconsTheAppIconIsUsed() throws Exception {
        // The AIR app's icon.
        host.activity.getApplicationInfo().icon = android.R.drawable.sym_def_app_icon;
        Notification notification = receive("push-2");
        assertEquals(android.R.drawable.sym_def_app_icon, notification.getSmallIcon().getResId());
        assertNull(notification.getLargeIcon());
        // A launch that is not a push's records nothing.
        host.call("initPush");
        // Only the "received" metric is present, because the activity's own intent carries no
        // push_id.
        assertEquals(1, new JSONArray(host.call("getPushDataToSend")).length());
    }

    private Notification receive(String pushId) {
        // Map.of rejects nulls, so every data key the service reads is supplied here.
        service.onMessageReceived(new RemoteMessage(Map.of("push_id", pushId, "title", "Title", "text", "Text")));
        NotificationManager manager = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }
}
