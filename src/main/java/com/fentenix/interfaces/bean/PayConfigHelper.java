package com.fentenix.interfaces.bean;

import com.fentenix.interfaces.confighelper.PreferencesHelper;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Settings the cashier server sends with a session (ParamList and clientCfg), kept in the
 * PreferencesHelper store under their own names so they outlive the session with their
 * "CfgVersion".
 */
public class PayConfigHelper {

    private static final PayConfigHelper instance = new PayConfigHelper();

    private PayConfigHelper() {
    }

    public static PayConfigHelper getInstance() {
        return instance;
    }

    public String getHelpUrl() {
        // Never null: an unset HelpUrl or ServiceTel gives "".
        return prefs().getString("HelpUrl", "");
    }

    public String getServiceTel() {
        return prefs().getString("ServiceTel", "");
    }

    /**
     * The charge amounts (Integer yuan) offered for a charge type; one list ("ChargeList",
     * comma-separated) serves every type. Empty when none is configured.
     */
    public List<Integer> getChargeList(Paytype_Schema schema) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        // Unset, the text "" splits into one empty item, which the catch drops, so the result is
        // an empty list. For example, "6, 10,x,30" gives [6, 10, 30].
        for (String item : prefs().getString("ChargeList", "").split(",")) {
            try {
                list.add(Integer.valueOf(item.trim()));
            } catch (NumberFormatException e) {
                // skip empty or malformed items
            }
        }
        return list;
    }

    /** The mobile card config (JSON text, see MobileCardConfig), or null. */
    public String getMobiCfg() {
        return prefs().getString("MobiCfg", null);
    }

    /** The game card config (JSON text, see MobileCardConfig), or null. */
    public String getGameCfg() {
        return prefs().getString("GameCfg", null);
    }

    /**
     * Written straight through, so a later value for the same name replaces the earlier one.
     */
    public void put(String name, String value) {
        prefs().put(name, value);
        if ("QueryMaxTimes".equals(name)) {
            // QueryPayResult reads the retry count under this key
            prefs().put("query_max_times", value);
        }
    }

    /** Stores each {"ParamName": n, "ParamValue": v} of the session's ParamList. */
    public void put(JSONObject[] paramList) {
        // paramList itself must not be null. Null entries and entries without ParamName are
        // skipped, and a missing ParamValue is stored as "".
        for (JSONObject param : paramList) {
            if (param != null && param.has("ParamName")) {
                put(param.optString("ParamName"), param.optString("ParamValue", ""));
            }
        }
    }

    /** Stores each name/value pair of the session's clientCfg. */
    public void updateClientCfg(JSONObject clientCfg) {
        // clientCfg must not be null. Number and boolean values are stored as their text.
        for (Iterator<String> it = clientCfg.keys(); it.hasNext(); ) {
            String name = it.next();
            put(name, clientCfg.optString(name, ""));
        }
    }

    /** Seconds between result queries; throws when the setting is not a number. */
    public int getQueryCfgInterv() {
        // When unset this is 3, and surrounding spaces are trimmed, so " 5 " gives 5.
        return Integer.parseInt(prefs().getString("QueryInterv", "3").trim());
    }

    public String getCfgVersion() {
        return prefs().getString("CfgVersion", "");
    }

    /** The pay type the payer used last, -1 if none. */
    public int getLastPayType() {
        return prefs().getInt("last_pety_type_key", -1);
    }

    /**
     * A new helper on each call reads the shared store, and it needs AppSession's context to be
     * set.
     */
    private static PreferencesHelper prefs() {
        return new PreferencesHelper();
    }
}
