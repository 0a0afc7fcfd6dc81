/*
 * Fastjson target for the bank card answer. The annotated accessors map the keys num, bank_name,
 * bank_id, card_name and card_type onto camel-case properties.
 */
package com.zenrodex.autoshangtang.linkface.bankcard.result.data;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The cloud's parse of a bank card scan.
 */
public class LFBankCardResult {

    /**
     * Any key missing from the answer leaves its field null.
     */
    private LFBankCardItem numItem;
    private String bankName;
    private String bankId;
    private String cardName;
    private String cardType;

    /**
     * The name is on both the getter and the setter, so parsing and writing use the same key.
     * Without it on the setter, fastjson would look for numItem and leave this field null when
     * parsing.
     */
    @JSONField(name = "num")
    public LFBankCardItem getNumItem() { return numItem; }
    @JSONField(name = "num")
    public void setNumItem(LFBankCardItem v) { numItem = v; }
    @JSONField(name = "bank_name")
    public String getBankName() { return bankName; }
    @JSONField(name = "bank_name")
    public void setBankName(String v) { bankName = v; }
    @JSONField(name = "bank_id")
    public String getBankId() { return bankId; }
    @JSONField(name = "bank_id")
    public void setBankId(String v) { bankId = v; }
    @JSONField(name = "card_name")
    public String getCardName() { return cardName; }
    @JSONField(name = "card_name")
    public void setCardName(String v) { cardName = v; }
    @JSONField(name = "card_type")
    public String getCardType() { return cardType; }
    @JSONField(name = "card_type")
    public void setCardType(String v) { cardType = v; }
}
