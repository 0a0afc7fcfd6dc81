/*
 * Builds the card scan intent for one side of an ID card. It first points the scan activity's
 * static listener at AutoCreditController.getIDCardData.
 */
package com.zenrodex.autoshangtang.intentcreator;

import android.app.Activity;
import android.content.Intent;

import com.linkface.ocr.card.Card;
import com.linkface.ocr.card.CardScanActivity;
import com.linkface.ocr.idcard.IDCard;
import com.zenrodex.autoshangtang.AutoCreditController;

/**
 * The ID card scan, mode 1 the front (person), 0 the back (authority): the scanned card and its
 * picture go to AutoCreditController.
 */
public class IDIntentCreator {

    public static Intent getScanIdCardIntent(Activity activity, int timeout, int mode) {
        // This replaces the shared static listener, so the creator called last decides where a
        // scan result goes.
        CardScanActivity.listener = new CardScanActivity.Listener() {
            @Override
            public void onCardScanned(Card card, byte[] picture, Activity scan) {
                AutoCreditController.getInstance().getIDCardData((IDCard) card, picture, scan);
            }
        };
        // Mode 1 asks for the six front fields. Any other value, not only 0, asks for the two back
        // fields; mode 2, for instance, also gets authority and validity. The mode is passed on as
        // an extra as well.
        String[] fields = mode == 1 ? new String[]{"name", "sex", "nation", "date", "address", "id"}
                : new String[]{"authority", "validity"};
        return new Intent(activity, CardScanActivity.class).putExtra("kind", "id").putExtra("fields", fields)
                .putExtra("timeout", timeout).putExtra("mode", mode);
    }
}
