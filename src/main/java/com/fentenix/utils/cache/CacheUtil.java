package com.fentenix.utils.cache;

import com.fentenix.utils.EventLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the payer's clicks during one cashier flow and reports them with each order result.
 */
public class CacheUtil {

    /**
     * Shared by all threads; every access goes through the synchronized methods.
     */
    private static final List<String> clicks = new ArrayList<String>();

    public static synchronized void record(String key) {
        clicks.add(key);
    }

    public static void add(String key) {
        record(key);
    }

    public static synchronized void clear() {
        // Clicks are kept until clear(); report() does not empty the list, so a second report
        // repeats the earlier clicks.
        clicks.clear();
    }

    /** Reports one order result together with the clicks collected so far. */
    public static synchronized void report(String retCode, String payTypeDesc, String errMsg) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("code", retCode);
        params.put("PayType", payTypeDesc);
        params.put("msg", errMsg);
        // Joined in click order, e.g. "a,b,c"; a null key shows as "null".
        params.put("clicks", String.join(",", clicks));
        EventLog.report("cashier_pay_result", params);
    }
}
