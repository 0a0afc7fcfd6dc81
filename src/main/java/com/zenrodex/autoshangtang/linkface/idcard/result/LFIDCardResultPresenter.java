/*
 * Copies a scanned IDCard into a new IDCardViewData and reports it through the callback, or
 * reports a failure instead. The callback is called once, on the caller's thread, before
 * getCardViewData returns.
 */
package com.zenrodex.autoshangtang.linkface.idcard.result;

import android.text.TextUtils;

import com.linkface.ocr.idcard.IDCard;
import com.zenrodex.autoshangtang.linkface.viewmodel.IDCardViewData;

/**
 * Turns a scanned ID card into its view data; a card with nothing read fails.
 */
public class LFIDCardResultPresenter {

    public interface ICardResultCallback {
        void callback(IDCardViewData cardViewData);

        void fail(String msg);
    }

    public void getCardViewData(IDCard card, ICardResultCallback callback) {
        IDCardViewData data = new IDCardViewData();
        // All eight fields are copied before the check, even when the result is then dropped.
        data.setStrName(card.getName());
        data.setStrSex(card.getSex());
        data.setStrNation(card.getNation());
        data.setStrDate(card.getDate());
        data.setStrAddress(card.getAddress());
        data.setStrID(card.getNumber());
        data.setStrAuthority(card.getAuthority());
        data.setStrValidity(card.getValidity());
        // Succeeds when either the number or the authority is non-empty, with null counting as
        // empty. A card with only a name read still fails.
        if (TextUtils.isEmpty(card.getNumber()) && TextUtils.isEmpty(card.getAuthority())) {
            callback.fail("识别失败");
        } else {
            callback.callback(data);
        }
    }
}
