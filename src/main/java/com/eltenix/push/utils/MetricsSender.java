/*
 * Stores push metrics as one JSON array string in a private preferences file. record appends an
 * object with the push id, the event and a timestamp. getPushDataToSend returns the whole array
 * and clears it, so each metric is handed out once. Both methods are synchronized on the class, so
 * an append cannot fall between a read and its clear within this process.
 */
package com.eltenix.push.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the metrics of pushes ("received", "opened") until ActionScript takes them.
 */
public class MetricsSender {
    private static final String PREF_METRICS = "metrics";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("eltenix_push_metrics", Context.MODE_PRIVATE);
    }

    public static synchronized void record(Context context, String pushId, String event) {
        SharedPreferences preferences = getPreferences(context);
        try {
            // Starts from "[]" when nothing is stored. If the stored text is not a JSON array, the
            // exception drops this metric and leaves the stored text as it was.
            JSONArray metrics = new JSONArray(preferences.getString(PREF_METRICS, "[]"));
            JSONObject metric = new JSONObject();
            metric.put("id", pushId);
            metric.put("event", event);
            metric.put("time", System.currentTimeMillis());
            metrics.put(metric);
            preferences.edit().putString(PREF_METRICS, metrics.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the metrics recorded since the last call as a JSON array, "" when there are none
     */
    public static synchronized String getPushDataToSend(Activity activity) {
        SharedPreferences preferences = getPreferences(activity);
        String metrics = preferences.getString(PREF_METRICS, "");
        preferences.edit().remove(PREF_METRICS).commit();
        return metrics;
    }
}
