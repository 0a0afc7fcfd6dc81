/* Stand-in for the LinkFace OCR SDK (a camera device): what a scan read off a card, by field. */
package com.linkface.ocr.card;

import java.util.LinkedHashMap;
import java.util.Map;

public class Card {

    protected final Map<String, String> fields = new LinkedHashMap<>();

    public Card(Map<String, String> read) {
        fields.putAll(read);
    }

    protected String field(String name) {
        String value = fields.get(name);
        return value == null ? "" : value;
    }
}
