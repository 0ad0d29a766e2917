/*
 * Stores the device's account list as one JSON array string under "account_list".
 * addOrUpdateAccount loads the list, drops matching entries, puts the new account first and writes
 * the whole array back. getAcccountList only reads. Each call opens its own PreferencesHelper, so
 * no list is cached between calls.
 */
package com.fentenix.interfaces.authentactor;

import android.app.Activity;
import android.content.Context;

import com.fentenix.interfaces.confighelper.PreferencesHelper;
import com.fentenix.interfaces.network.protocol.schemas.User_Schema;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the accounts that used the cashier on this device, most recent first, as JSON in the
 * PreferencesHelper store.
 */
public class AccountCacheHelper {

    private static final String KEY_ACCOUNTS = "account_list";
    private static final AccountCacheHelper instance = new AccountCacheHelper();

    private AccountCacheHelper() {
    }

    public static AccountCacheHelper getInstance() {
        return instance;
    }

    /**
     * Parses the stored JSON on every call, so the result reflects the latest save.
     */
    public List<AccountBean> getAcccountList(Activity activity) {
        return load(new PreferencesHelper(activity));
    }

    /** Adds the account, or replaces the stored one with the same user id (or login name). */
    public void addOrUpdateAccount(Context context, User_Schema user) {
        if (user == null) {
            return;
        }
        PreferencesHelper prefs = new PreferencesHelper(context);
        List<AccountBean> accounts = load(prefs);
        // Walking backwards lets remove(i) run without skipping the entry that shifts into slot i.
        for (int i = accounts.size() - 1; i >= 0; i--) {
            AccountBean a = accounts.get(i);
            // A non-null userID decides the match alone. Only without one does loginName count. If
            // both are null, nothing matches and the account is added again.
            boolean same = user.userID != null ? user.userID.equals(a.userID)
                    : user.loginName != null && user.loginName.equals(a.loginName);
            if (same) {
                accounts.remove(i);
            }
        }
        AccountBean bean = new AccountBean();
        bean.loginName = user.loginName;
        bean.userID = user.userID;
        bean.token = user.token;
        bean.tExpire = user.tExpire;
        // Index 0 keeps the newest account first. The old copy was removed above.
        accounts.add(0, bean);

        JSONArray array = new JSONArray();
        try {
            for (AccountBean a : accounts) {
                JSONObject o = new JSONObject();
                o.put("LoginName", a.loginName);
                o.put("UserID", a.userID);
                o.put("Token", a.token);
                o.put("TExpire", a.tExpire);
                array.put(o);
            }
        } catch (JSONException e) {
            // When serialising fails, nothing is written and the stored list stays as it was.
            return;
        }
        prefs.put(KEY_ACCOUNTS, array.toString());
    }

    private static List<AccountBean> load(PreferencesHelper prefs) {
        List<AccountBean> accounts = new ArrayList<AccountBean>();
        try {
            // When nothing is stored, "[]" makes the result an empty list.
            JSONArray array = new JSONArray(prefs.getString(KEY_ACCOUNTS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                AccountBean a = new AccountBean();
                // The null fallback keeps missing fields null rather than an empty string.
                a.loginName = o.optString("LoginName", null);
                a.userID = o.optString("UserID", null);
                a.token = o.optString("Token", null);
                // A missing expiry reads as 0.
                a.tExpire = o.optLong("TExpire");
                accounts.add(a);
            }
        } catch (JSONException e) {
            // an unreadable cache counts as empty
        }
        // After a parse error, the entries read before it are still returned. The list is empty
        // only when the stored text is not an array at all.
        return accounts;
    }
}
