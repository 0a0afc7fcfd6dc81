/*
 * Stand-in for the bank card recognition SDK (a device, not served by any registry): the bank of
 * a card number, found by its leading digits (BIN) in a small table of issuers.
 */
package com.kernal.bankcard;

import android.content.Context;

public class BankCardRecogUtils {

    /** BIN prefix, bank name, card name, bank code, card type. */
    private static final String[][] ISSUERS = {
            {"622202", "中国工商银行", "牡丹灵通卡", "01020000", "借记卡"},
            {"622848", "中国农业银行", "金穗通宝卡", "01030000", "借记卡"},
            {"621700", "中国建设银行", "龙卡储蓄卡", "01050000", "借记卡"},
            {"621661", "中国银行", "长城电子借记卡", "01040000", "借记卡"},
            {"622588", "招商银行", "一卡通", "03080000", "借记卡"},
            {"439188", "招商银行", "招商银行信用卡", "03080000", "贷记卡"},
    };

    public BankCardRecogUtils(Context context) {
    }

    /** {bank name, card name, bank code, card type}; empty strings for an unknown or missing number. */
    public String[] getBankInfo(String devCode, String cardNumber) {
        String digits = cardNumber == null ? "" : cardNumber.replace(" ", "");
        for (String[] issuer : ISSUERS) {
            if (digits.startsWith(issuer[0])) {
                return new String[]{issuer[1], issuer[2], issuer[3], issuer[4]};
            }
        }
        return new String[]{"", "", "", ""};
    }
}
