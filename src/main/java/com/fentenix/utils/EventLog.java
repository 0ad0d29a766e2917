package com.fentenix.utils;

import android.content.Context;

import com.fentenix.AppSession;

import java.util.Map;

/**
 * Usage events of the cashier. The analytics stand-in (com.dataeye.DCAgent) takes no events,
 * so each event is written to the SDK log. The several names are one operation.
 */
public class EventLog {

    public static void onEvent(String eventId, Map<String, String> params) {
        // A null map logs the event id alone; a map is printed in its toString form.
        AppLog.info("event " + eventId + (params == null ? "" : " " + params));
    }

    public static void logEvent(String eventId, Map<String, String> params) {
        // All five entry points end in onEvent, so changing its output changes them all.
        onEvent(eventId, params);
    }

    public static void setEventLog(String eventId, Map<String, String> params) {
        onEvent(eventId, params);
    }

    public static void report(String eventId, Map<String, String> params) {
        onEvent(eventId, params);
    }

    public static void record(String eventId, Map<String, String> params) {
        onEvent(eventId, params);
    }

    /** The application context kept by AppSession. */
    public static Context getAppContext() {
        return AppSession.getInstance().getContext();
    }
}
