package com.fentenix.interfaces.bean;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The ad image the cashier server sends with the session ({"ImageUrl": url}).
 */
public class ADCache {

    private static final ADCache instance = new ADCache();

    private String imageUrl;

    private ADCache() {
    }

    public static ADCache getInstance() {
        return instance;
    }

    /**
     * A null adInfo or a missing or empty ImageUrl clears any earlier ad instead of keeping it.
     */
    public void notifyInitOrUpdate(JSONObject adInfo) {
        String url = adInfo == null ? null : adInfo.optString("ImageUrl", null);
        // Empty text is folded into null, so callers check one "no ad" value.
        imageUrl = TextUtils.isEmpty(url) ? null : url;
    }

    /** The ad image URL, or null when there is no ad. */
    public String getADUri() {
        return imageUrl;
    }
}
