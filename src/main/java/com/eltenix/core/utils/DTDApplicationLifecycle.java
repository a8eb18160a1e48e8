/*
 * Counts started activities and drives session persistence through SessionInformation. Each pause
 * writes a lost-session record, and destroying an activity while not running and outside a
 * configuration change removes that record and calls DTDApplication.clear. The constructor wraps
 * the default uncaught-exception handler so a crash writes the record before delegating. Start and
 * stop events are also sent as status events to SDKContext's current context.
 */
package com.eltenix.core.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.eltenix.ane.SDKContext;

public class DTDApplicationLifecycle implements Application.ActivityLifecycleCallbacks {

    private int running;
    private SessionInformation sessionUtils;

    /*package*/ DTDApplicationLifecycle(Context context, String appId) {
        // The count begins at 1, so after one start and one stop of the same activity it is back
        // to 1 and isRunning still returns true.
        running++;
        sessionUtils = new SessionInformation(context, appId);
        // Captured before replacement so the new handler can delegate to it.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // The record is written first because the previous handler may end the process.
                sessionUtils.writeLostSessionNative();
                defaultHandler.uncaughtException(t, e);
                DTDApplication.clear();
            }
        });
    }

    public SessionInformation getSessionUtils() {
        return sessionUtils;
    }

    public boolean isRunning(){
        return running > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }


    @Override
    public void onActivityStarted(Activity activity) {
        try {
            // Any exception from the dispatch is printed and swallowed so the counter below is
            // still updated.
            SDKContext.getCurrentContext().dispatchStatusEventAsync("appStarted" , "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        running++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Saved on every pause so readLostSession has data if the process dies afterwards.
        sessionUtils.writeLostSessionNative();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        try {
            SDKContext.getCurrentContext().dispatchStatusEventAsync("appStopped" , "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        running--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the last screen's end, and not its recreation, removes the saved session and tears
        // down the whole application state.
        if (isRunning() || activity.isChangingConfigurations()) {
            return;
        }
        sessionUtils.removeLostSessionNative();
        DTDApplication.clear();
    }

}
