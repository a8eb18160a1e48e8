package com.eltenix.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One test alone in its JVM: the ad id, once found, stays cached for the process.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdTest {

    @Test
    public void adIdIsHiddenWhileTrackingIsLimited() {
        // The limit is set before the first lookup, so no ad id is cached yet.
        AdvertisingIdClient.setLimitAdTrackingEnabled(true);
        AirHost host = new AirHost();
        // getAdId hides the id while tracking is limited, but getAndroidAdId still gives the raw
        // one.
        assertNull(host.call("getAdId"));
        String raw = host.call("getAndroidAdId");
        assertNotNull(raw);
        assertEquals("true", host.call("isLimitAdTackingEnabled"));
        // Not cached while hidden, so the next call looks again.
        AdvertisingIdClient.setLimitAdTrackingEnabled(false);
        assertNull(host.call("getAdId"));
        assertEquals(raw, host.call("getAdId"));
        assertEquals("false", host.call("isLimitAdTackingEnabled"));
        // Once tracking is allowed, the uid is the ad id.
        assertEquals(raw, host.call("getUid"));
    }
}
