package com.eltenix.core.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.eltenix.core.extensions.udids.ElteNixUdid;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The running session (its app id and start time): saved as a lost session while the app may be
 * killed, and sent to the analytics server, whose address is the system property eltenix.server.
 */
public class SessionInformation {
    private static final String LOST_SESSION_FILE = "eltenix_lost_session";
    private static final String DEFAULT_SERVER = "https://analytics.eltenix.com";
    // Version of the JSON that writeLostSessionNative saves.
    private static final String LOST_SESSION_VERSION = "1";

    private final Context context;
    private final String appId;
    private final long startTime;

    public SessionInformation(Context context, String appId) {
        this.context = context;
        this.appId = appId;
        // The start time is fixed here, so every saved copy of this session keeps the same start.
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Saves the running session, with now as its last active time.
     */
    public void writeLostSessionNative() {
        try {
            JSONObject session = new JSONObject();
            session.put("appId", appId);
            session.put("start", startTime);
            session.put("lastActive", System.currentTimeMillis());
            // There is one saved session per app. Each call overwrites it, and only lastActive
            // moves between calls.
            ElteNixUdid.saveString(context, LOST_SESSION_FILE, session.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the saved session, or null when none is saved
     */
    public String readLostSessionNative() {
        return ElteNixUdid.loadString(context.getFileStreamPath(LOST_SESSION_FILE));
    }

    public void removeLostSessionNative() {
        // Deleting a file that is not there is not an error.
        context.deleteFile(LOST_SESSION_FILE);
    }

    public void sendSessionData(String session, String version) {
        send(session, version);
    }

    /**
     * Sends the session an earlier run lost, and removes it once the server has taken it.
     */
    public void sendPreviousSessionDataNative() {
        // The lost session always goes out as version 1, the version of the JSON it was saved as.
        send(null, LOST_SESSION_VERSION);
    }

    /**
     * A null session stands for the lost one; it is read in the background, after the sends queued
     * before it, so that it goes out once.
     */
    private void send(final String session, final String version) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The lost session is read here, not when the send is queued. A queued send that
                // already removed the file therefore finds null and sends nothing.
                String data = session != null ? session : readLostSessionNative();
                if (data == null) {
                    return null;
                }
                try {
                    // The server is read at each send, so it can be changed at run time. For
                    // example, appId my-app and version 2 give /session?appId=my-app&version=2.
                    URL url = new URL(System.getProperty("eltenix.server", DEFAULT_SERVER) + "/session?appId="
                            + URLEncoder.encode(appId, "UTF-8") + "&version=" + URLEncoder.encode(version, "UTF-8"));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = connection.getOutputStream();
                    out.write(data.getBytes(StandardCharsets.UTF_8));
                    out.close();
                    // getResponseCode waits for the reply. Any status outside 200–299 keeps the
                    // lost session for a later try.
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    // Only the lost session is removed. A session the caller passes in is never
                    // saved by this class.
                    if (code / 100 == 2 && session == null) {
                        removeLostSessionNative();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }
}
