// Stand-in for Google Play services' ad-ID client (no registry serves it): a plain ad service with
// one random id for the device; tracking is not limited unless a test sets it.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
	private static final String DEVICE_ID = UUID.randomUUID().toString();
	private static boolean limitAdTracking;

	public static void setLimitAdTrackingEnabled(boolean limited) {
		limitAdTracking = limited;
	}

	/**
	 * Never throws, unlike Play services on the main thread.
	 */
	public static Info getAdvertisingIdInfo(Context context) {
		return new Info(DEVICE_ID, limitAdTracking);
	}

	public static class Info {
		private final String id;
		private final boolean limited;

		Info(String id, boolean limited) {
			this.id = id;
			this.limited = limited;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limited;
		}
	}
}
