/* Stand-in for the LinkFace OCR SDK: a scanned bank card; its raw result is what the cloud parses. */
package com.linkface.ocr.bankcard;

import com.linkface.ocr.card.Card;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

public class BankCard extends Card {

    public BankCard(Map<String, String> read) {
        super(read);
    }

    /** The raw recognition result: the fields read, as JSON bytes. */
    public byte[] getCardResult() {
        return new JSONObject(fields).toString().getBytes(StandardCharsets.UTF_8);
    }
}
