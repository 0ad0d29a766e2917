package com.fentenix.ui.bank;

import android.content.Context;

import com.fentenix.ui.resource.ResourceLookup;

/**
 * Finds the icon of a bank by its name. A bank gets its own drawable "ipay_icon_bank_<code>" when
 * the package has one; otherwise, and for unknown banks, the generic "ipay_icon_bank" is used.
 */
public final class BankIconResolver {

    // Matched in this order against the bank name, e.g. "中国工商银行" matches "工商银行".
    private static final String[][] BANKS = {
            {"中国人民银行", "pbc"}, {"中国银行", "boc"}, {"中国邮政", "psbc"},
            {"工商银行", "icbc"}, {"农业银行", "abc"}, {"建设银行", "ccb"}, {"交通银行", "comm"},
            {"招商银行", "cmb"}, {"中信银行", "citic"}, {"光大银行", "ceb"}, {"华夏银行", "hxb"},
            {"民生银行", "cmbc"}, {"广发银行", "cgb"}, {"兴业银行", "cib"}, {"浦发银行", "spdb"},
            {"北京银行", "bob"}, {"上海银行", "bos"}, {"广州商业银行", "gzcb"},
            {"深发银行", "sdb"}, {"汇丰银行", "hsbc"}};

    private BankIconResolver() {
    }

    public static int getBankIcon(Context context, String bankName) {
        if (bankName != null) {
            for (String[] bank : BANKS) {
                if (bankName.contains(bank[0])) {
                    int id = ResourceLookup.getDrawableId(context, "ipay_icon_bank_" + bank[1]);
                    if (id != 0) {
                        return id;
                    }
                    break;
                }
            }
        }
        return ResourceLookup.getDrawableId(context, "ipay_icon_bank");
    }
}
