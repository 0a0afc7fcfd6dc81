/*
 * Builds the intent for a bank card scan. Before that it sets the scan activity's static listener,
 * which forwards the card and its picture to AutoCreditController.
 */
package com.zenrodex.autoshangtang.intentcreator;

import android.app.Activity;
import android.content.Intent;

import com.linkface.ocr.bankcard.BankCard;
import com.linkface.ocr.card.Card;
import com.linkface.ocr.card.CardScanActivity;
import com.zenrodex.autoshangtang.AutoCreditController;

/**
 * The bank card scan: the scanned card and its picture go to AutoCreditController.
 */
public class BankIntentCreator {

    public static Intent getBankIntent(Activity activity, int timeout) {
        // The listener is a static field that every scan shares. Each call replaces whatever was
        // set before, including a listener set by IDIntentCreator, so the intent must be started
        // after this call.
        CardScanActivity.listener = new CardScanActivity.Listener() {
            @Override
            public void onCardScanned(Card card, byte[] picture, Activity scan) {
                // The cast throws a ClassCastException if a card of another type arrives.
                AutoCreditController.getInstance().getbankCardData((BankCard) card, picture, scan);
            }
        };
        // Asks only for the number field and passes timeout on unchanged.
        return new Intent(activity, CardScanActivity.class).putExtra("kind", "bank")
                .putExtra("fields", new String[]{"number"}).putExtra("timeout", timeout);
    }
}
