package com.eltenix.core.extensions.udids;

import android.content.Context;
import android.provider.Settings;

import com.eltenix.ane.SDKContext;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * ODIN-1: the SHA-1 of the device's ANDROID_ID, as lowercase hex.
 */
public class ODIN {

    /**
     * @return the ODIN-1 identifier, or null when the device gives no ANDROID_ID
     */
    public static String getODIN1(Context context) throws NoSuchAlgorithmException {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            return null;
        }
        // The digest is 20 bytes, so 40 hex chars. For example, ANDROID_ID "abc" gives
        // a9993e364706816aba3e25717850c26c9cd0d89d, as SDKContextTest checks.
        return SDKContext.toHexFromBytes(MessageDigest.getInstance("SHA-1").digest(androidId.getBytes(StandardCharsets.UTF_8)));
    }
}
