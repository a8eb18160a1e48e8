package com.eltenix.core.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Singleton to start, monitor, stop and clear session.
 * Before using all functions this class need start {@link #onApplicationStart(Context, String)}
 * and clear at the end -- {@link #clear()}
 */

public class DTDApplication {
    /**
     * Must be an Activity, as onApplicationStart and clear cast it to one to reach the
     * Application.
     */
    private static Context context;
    private static DTDApplicationLifecycle dtdApplicationLifecycle;

    /**
     * False before start and after clear, since both leave the lifecycle null.
     */
    public static boolean isApplicationRunning() {
        if (dtdApplicationLifecycle == null) {
            return false;
        }
        return dtdApplicationLifecycle.isRunning();
    }

    public static DTDApplicationLifecycle getDtdApplicationLifecycle() {
        return dtdApplicationLifecycle;
    }

    /**
     * Starting session and monitoring.
     * Call it when application is starting
     *
     */
    public static void onApplicationStart(Context context, String appId) {
        // Stored before the null check, so a null argument also wipes any earlier context while
        // keeping the previous lifecycle.
        DTDApplication.context = context;
        if (DTDApplication.context == null) {
            return;
        }
        // A second start builds a new lifecycle without unregistering the previous one.
        dtdApplicationLifecycle = new DTDApplicationLifecycle(DTDApplication.context, appId);
        ((Activity) DTDApplication.context).getApplication().registerActivityLifecycleCallbacks(dtdApplicationLifecycle);
    }

    /**
     * Reading saved session after crash
     *
     * @return saved session
     */
    public static String readLostSession() {
        // The session methods below all do nothing, or return null, until onApplicationStart has
        // run.
        if (dtdApplicationLifecycle == null) {
            return null;
        }
        return dtdApplicationLifecycle.getSessionUtils().readLostSessionNative();
    }

    /**
     * Remove session after use
     */
    public static void removeLostSession() {
        if (dtdApplicationLifecycle == null) {
            return;
        }
        dtdApplicationLifecycle.getSessionUtils().removeLostSessionNative();
    }

    /**
     * Manually sending session data
     *
     * @param session session information
     * @param version version of session info JSON
     */
    public static void sendSession(String session, String version) {
        if (dtdApplicationLifecycle == null) {
            return;
        }
        dtdApplicationLifecycle.getSessionUtils().sendSessionData(session, version);
    }

    /**
     * Flush accumulated session data
     */
    public static void flushSessions() {
        if (dtdApplicationLifecycle == null) {
            return;
        }
        dtdApplicationLifecycle.getSessionUtils().sendPreviousSessionDataNative();
    }

    /**
     * Application stopping and clear. At the end of working with the application
     * call it.
     */
    public static void clear() {
        // Does nothing before a start, after a start with a null context, or when repeated.
        if (context == null) {
            return;
        }
        ((Activity) context).getApplication().unregisterActivityLifecycleCallbacks(dtdApplicationLifecycle);
        dtdApplicationLifecycle = null;
        context = null;
    }

}
