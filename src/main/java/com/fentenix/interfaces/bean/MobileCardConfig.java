package com.fentenix.interfaces.bean;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards a card pay type accepts, from the session settings "MobiCfg"/"GameCfg":
 * {"MaxFee": fen, "Cards": [{"Name": "移动", "Id": "cm", "Values": [1000, 3000, 5000]}]}.
 */
public class MobileCardConfig {

    /** One kind of card; Values are the face values in fen. */
    public static class Card {
        public String Name;
        public String Id;
        public int[] Values;
    }

    private final List<Card> cards = new ArrayList<Card>();
    private int maxFee;

    /** Replaces the config; a null, empty or malformed text leaves no cards. */
    public void init(String json) {
        // Cleared before parsing, so an empty or failed parse never leaves the previous session's
        // cards or limit.
        cards.clear();
        maxFee = 0;
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject cfg = new JSONObject(json);
            JSONArray list = cfg.optJSONArray("Cards");
            int highest = 0;
            // A missing Cards array gives no cards, and MaxFee is still read.
            for (int i = 0; list != null && i < list.length(); i++) {
                // A non-object entry throws, which drops the whole config, not just that card.
                JSONObject o = list.getJSONObject(i);
                Card card = new Card();
                card.Name = o.optString("Name");
                card.Id = o.optString("Id");
                JSONArray values = o.optJSONArray("Values");
                // A card without Values gets an empty array rather than null, so callers can loop
                // without a check.
                card.Values = new int[values == null ? 0 : values.length()];
                for (int j = 0; j < card.Values.length; j++) {
                    card.Values[j] = values.getInt(j);
                    // highest spans every card: Values [1000, 3000] and [5000] give 5000 when
                    // MaxFee is absent.
                    highest = Math.max(highest, card.Values[j]);
                }
                cards.add(card);
            }
            // without MaxFee the highest face value is the most one card can pay
            maxFee = cfg.optInt("MaxFee", highest);
        } catch (JSONException e) {
            // Cards added before the failing entry are dropped as well, so the config is all or
            // nothing.
            cards.clear();
            maxFee = 0;
        }
    }

    public List<Card> getAllCardList() {
        return cards;
    }

    public int getAllCardMaxFee() {
        return maxFee;
    }
}
