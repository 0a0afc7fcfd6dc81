/* Stand-in for the LinkFace OCR SDK: a scanned ID card, front (person) or back (authority). */
package com.linkface.ocr.idcard;

import com.linkface.ocr.card.Card;

import java.util.Map;

public class IDCard extends Card {

    public IDCard(Map<String, String> read) {
        super(read);
    }

    public String getName() { return field("name"); }
    public String getSex() { return field("sex"); }
    public String getNation() { return field("nation"); }
    public String getDate() { return field("date"); }
    public String getAddress() { return field("address"); }
    public String getNumber() { return field("id"); }
    public String getAuthority() { return field("authority"); }
    public String getValidity() { return field("validity"); }
}
