package com.eltenix.ane;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the AIR runtime's part under Robolectric. Calls each function named in -Dcalls
 * ("name:arg1|arg2 ...") and prints its result, then ends the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class AirRuntimeExample {

    @Test
    public void run() {
        AirHost host = new AirHost();
        // For example, -Dcalls="getUid sendExternal:{}|2" calls getUid(), then sendExternal("{}",
        // "2").
        for (String call : System.getProperty("calls", "").trim().split("\\s+")) {
            if (call.isEmpty()) {
                continue;
            }
            // With a limit of 2, only the first colon splits, so arguments may contain colons.
            String[] parts = call.split(":", 2);
            String[] args = parts.length > 1 ? parts[1].split("\\|") : new String[0];
            System.out.println(parts[0] + " -> " + host.call(parts[0], args));
        }
        host.controller.pause().stop().destroy();
    }
}
