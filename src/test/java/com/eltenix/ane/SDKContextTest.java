/*
 * Checks what the extension reports to ActionScript, through AirHost's function table. It covers
 * registration, the stored and derived ids, device, network and app facts, the install referrer,
 * the saved-level file and logging. Each test builds a fresh host on a fresh Robolectric activity,
 * so preferences and files start empty unless the test writes them. Where Robolectric's defaults
 * decide an answer (160 dpi, en_US, no phone permission), the expected values follow those
 * defaults.
 */
package com.eltenix.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.eltenix.core.extensions.udids.ElteNixUdid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SDKContextTest {

    @Test
    public void loadsTheExtensionAndItsFunctions() {
        AirHost host = new AirHost();
        assertTrue(host.context instanceof SDKContext);
        // The count must track the functions the context registers, so adding or removing a
        // function changes it.
        assertEquals(40, host.functions.size());
        host.call("initNativeCode");
        // Only after initNativeCode is this context the current one that static callers reach.
        assertEquals(host.context, SDKContext.getCurrentContext());
    }

    @Test
    public void currentAndPreviousIdOnFirstRun() {
        AirHost host = new AirHost();
        String uid = host.call("getUid");
        // On a first run getUid equals getAdId, and repeated calls return the same value.
        assertEquals(host.call("getAdId"), uid);
        // No earlier id is stored, so the previous one is the app's own UDID.
        assertEquals(ElteNixUdid.getCustomUDID(host.activity), host.call("getPrev"));
        assertEquals(uid, host.call("getUid"));
    }

    @Test
    public void idsShiftWhenTheStoredIdChanges() {
        AirHost host = new AirHost();
        // The activity's own preferences hold the last id under "AdUid", so seeding a different
        // value makes the next getUid see a change.
        host.activity.getPreferences(Activity.MODE_PRIVATE).edit().putString("AdUid", "old-id").commit();
        String uid = host.call("getUid");
        assertNotEquals("old-id", uid);
        assertEquals("old-id", host.call("getPrev"));
        // getUid writes the new id back under the same key.
        assertEquals(uid, host.activity.getPreferences(Activity.MODE_PRIVATE).getString("AdUid", null));
    }

    @Test
    public void customUdidReusesWhatItSaved() {
        AirHost host = new AirHost();
        // getD2DUid prefers the file "store_for_udid". Once that file is deleted, a new value is
        // made, and later calls return that same value.
        ElteNixUdid.saveString(host.activity, "store_for_udid", "saved-udid");
        assertEquals("saved-udid", host.call("getD2DUid"));
        host.activity.deleteFile("store_for_udid");
        String made = host.call("getD2DUid");
        assertNotEquals("saved-udid", made);
        assertEquals(made, host.call("getD2DUid"));
    }

    @Test
    public void stableDeviceIdentifiers() {
        AirHost host = new AirHost();
        Settings.Secure.putString(host.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        assertEquals("abc", host.call("getAndroidID"));
        // ODIN-1 is the lowercase hex SHA-1 of the ANDROID_ID "abc" set above.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", host.call("getODIN1"));
        host.call("initNativeCode");
        assertEquals("abc", host.call("getOpenUDID"));
        // On the second init the id is already saved in OpenUDID's preferences, so it is loaded
        // rather than made again.
        host.call("initNativeCode");
        assertEquals("abc", host.call("getOpenUDID"));
        assertEquals(Build.SERIAL, host.call("getSerialId"));
        // Without the permissions the platform ids are not read.
        assertEquals("", host.call("getIMEI"));
        assertEquals("", host.call("getMacAddress"));
    }

    @Test
    public void rootedWhenTheBuildIsSignedWithTestKeys() {
        AirHost host = new AirHost();
        ShadowBuild.setTags("release-keys");
        // The check relies on none of Root's su paths existing where it runs, so the tags alone
        // decide the result.
        assertEquals("false", host.call("getIsRoot"));
        ShadowBuild.setTags("test-keys");
        assertEquals("true", host.call("getIsRoot"));
    }

    @Test
    public void deviceAndNetworkInfo() {
        AirHost host = new AirHost();
        assertEquals("160", host.call("getScreenDpi"));
        assertTrue(Double.parseDouble(host.call("getScreenInches")) > 0);
        assertEquals("Android", host.call("getOSKey"));
        assertEquals(Build.MANUFACTURER, host.call("getManufacturer"));
        assertEquals(Build.MODEL, host.call("getModel"));
        assertEquals(Build.VERSION.RELEASE, host.call("getBuild"));
        assertEquals("en_US", host.call("getLocale"));
        assertEquals(System.getProperty("http.agent"), host.call("getUserAgent"));
        assertEquals("", host.call("getCarrierName"));
        // Without READ_PHONE_STATE the carrier name is empty and the operator reads as "0".
        assertEquals("0", host.call("getNetworkOperator"));

        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) host.activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("Carrier");
        shadowOf(telephony).setNetworkOperator("025001");
        assertEquals("Carrier", host.call("getCarrierName"));
        // "025001" comes back as "25001", so the code is reported as a number without leading
        // zeros, and an empty code falls back to "0".
        assertEquals("25001", host.call("getNetworkOperator"));
        shadowOf(telephony).setNetworkOperator("");
        assertEquals("0", host.call("getNetworkOperator"));
    }

    @Test
    public void appInfo() throws Exception {
        AirHost host = new AirHost();
        assertEquals(host.activity.getPackageName(), host.call("getPackageName"));
        assertEquals(host.activity.getPackageManager().getPackageInfo(host.activity.getPackageName(), 0).versionCode + "",
                host.call("getApplicationVersionCode"));
        assertEquals(host.activity.getPackageManager().getPackageInfo(host.activity.getPackageName(), 0).versionName,
                host.call("getApplicationVersionName"));
        assertEquals("", host.call("getInstallSource"));
        assertEquals("", host.call("getIPAddress"));
    }

    @Test
    public void installReferrerFromTheBroadcast() {
        AirHost host = new AirHost();
        assertEquals("", host.call("getInstallReferrer"));
        // InstallReceiver gets this broadcast and stores the referrer, and idling the main looper
        // delivers it before the read.
        host.activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=test"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=test", host.call("getInstallReferrer"));
    }

    @Test
    public void restoresTheSavedLevelOnce() throws IOException {
        AirHost host = new AirHost();
        // restoreCurrentLevel returns the level from "b1" as text and deletes the file, so the
        // second call finds nothing and returns null.
        File saved = writeLevelFile(host.activity, 0x01, 0x78, 0x70, 0x00, 0x00, 0x01, 0x2C, 0x09);
        assertEquals("300", host.call("restoreCurrentLevel"));
        assertFalse(saved.exists());
        assertNull(host.call("restoreCurrentLevel"));
    }

    @Test
    public void currentLevelFailsToMinusOne() throws IOException {
        Activity activity = new AirHost().activity;
        assertEquals(-1, SDKContext.getCurrentLevel(activity));
        // Too short a tail after the marker.
        File saved = writeLevelFile(activity, 0x78, 0x70, 0x00, 0x01);
        assertEquals(-1, SDKContext.getCurrentLevel(activity));
        // A file that cannot be parsed yields -1 and is deleted all the same.
        assertFalse(saved.exists());
        // Without the marker the value is read from hex chars 3 to 10 of "000123456789".
        writeLevelFile(activity, 0x00, 0x01, 0x23, 0x45, 0x67, 0x89);
        assertEquals(0x12345678, SDKContext.getCurrentLevel(activity));
    }

    @Test
    public void logsThroughAndroidLog() {
        AirHost host = new AirHost();
        host.call("log", "hello from ActionScript");
        // The log function writes under the tag "ElteNixAir", where ShadowLog captures it.
        assertEquals("hello from ActionScript", ShadowLog.getLogsForTag("ElteNixAir").get(0).msg);
    }

    private static File writeLevelFile(Context context, int... bytes) throws IOException {
        File file = new File(context.getFilesDir(), "b1");
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int b : bytes) {
                out.write(b);
            }
        }
        return file;
    }
}
