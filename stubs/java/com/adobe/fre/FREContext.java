// Stand-in for the AIR runtime's Java API (no registry serves it): the context the runtime hands
// each function. The host gives it its Activity; status events are printed as ActionScript
// would receive them.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {
	private Activity activity;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	/**
	 * Null before setActivity, unlike AIR.
	 */
	public Activity getActivity() {
		return activity;
	}

	/** The host's side: the AIR app's Activity. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void dispatchStatusEventAsync(String code, String level) {
		System.out.println("status " + code + " " + level);
	}
}
