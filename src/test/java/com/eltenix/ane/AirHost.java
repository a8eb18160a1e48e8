package com.eltenix.ane;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Map;

/**
 * Does the AIR runtime's part: resumes the app's Activity, starts the extension as the runtime
 * does, and calls its functions with string arguments.
 */
class AirHost {
    final ActivityController<Activity> controller;
    final Activity activity;
    final FREContext context;
    final Map<String, FREFunction> functions;

    AirHost() {
        // Background work (the ad-ID lookup, sending sessions) runs at once, so each call is over
        // when it returns and the main looper has run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() runs create, start and resume, as for a launched AIR app.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        SDKExtension extension = new SDKExtension();
        // Initialize, then create the context, then set the activity, all before any function is
        // called.
        extension.initialize();
        context = extension.createContext("");
        context.setActivity(activity);
        functions = context.getFunctions();
        // Idling runs the main-thread work posted during start-up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String call(String name, String... args) {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            // Every argument reaches the function as a string FREObject.
            objects[i] = FREObject.newObject(args[i]);
        }
        // A name that is not registered gives null from the map, and the call then fails here.
        FREObject result = functions.get(name).call(context, objects);
        shadowOf(Looper.getMainLooper()).idle();
        // A null result stays null, so a test can assert that a function returned nothing.
        return result == null ? null : result.getAsString();
    }
}
