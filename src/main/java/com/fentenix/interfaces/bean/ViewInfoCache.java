package com.fentenix.interfaces.bean;

import com.fentenix.interfaces.network.protocol.schemas.View_Schema;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The latest view settings from the server: registration lead, hub style, and the text shown
 * under each pay type.
 */
public class ViewInfoCache {

    private static final ViewInfoCache instance = new ViewInfoCache();

    /**
     * Both flags are 0 until the first update, which for payHubLeadFlag means the normal hub.
     */
    private int regLeadFlag;
    private int payHubLeadFlag;
    private String regInfo;
    private Map<String, String> shows;

    private ViewInfoCache() {
    }

    public static ViewInfoCache getInstance() {
        return instance;
    }

    /** Copies the view settings; null changes nothing. */
    public void notifyInitOrUpdate(View_Schema view) {
        if (view == null) {
            return;
        }
        regLeadFlag = view.LeadRegFlag;
        payHubLeadFlag = view.PayHubLeadFlag;
        regInfo = view.RegInfo;
        // Reset before Shows is read, so an update without Shows clears the old texts rather than
        // keeping them.
        shows = null;
        JSONObject json = view.Shows;
        if (json != null) {
            shows = new HashMap<String, String>();
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String payType = it.next();
                // Keys stay text, so pay type 3 is looked up as "3". Non-string values are stored
                // as their text.
                shows.put(payType, json.optString(payType));
            }
        }
    }

    public int getRegLeadFlag() {
        return regLeadFlag;
    }

    public String getRegInfo() {
        return regInfo;
    }

    /** 2 mini hub, 1 wallet hub, other values the normal hub. */
    public int getPayHubLeadFlag() {
        return payHubLeadFlag;
    }

    /** Pay type (as text) → text shown under it, or null. */
    public Map<String, String> getAllShows() {
        return shows;
    }
}
