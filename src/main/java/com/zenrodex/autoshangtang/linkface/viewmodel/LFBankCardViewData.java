/*
 * Carries bank card details prepared for display: the number, bank name and ID, card name and
 * type, plus digit, rect and gap position arrays. LFBankCardResultPresenter fills only the text
 * fields through the setters. Each instance made by the public constructor gets a fresh scanId and
 * a 16-slot xoff array, and the class implements Serializable.
 */
package com.zenrodex.autoshangtang.linkface.viewmodel;

import android.os.Parcel;

import java.io.Serializable;
import java.util.Arrays;
import java.util.UUID;

/**
 * 描述: 银行卡查询结果
 */
public class LFBankCardViewData implements Serializable {
    private static final String TAG = LFBankCardViewData.class.getSimpleName();
    boolean flipped = false;//图像翻转
    String scanId;
    int yoff;
    /**
     * Sized to 16 entries by the public constructor; the Parcel constructor leaves both it and
     * scanId null.
     */
    int[] xoff;
    private String number; // 银行卡号
    private String bankNameString;
    private String bankIDString;
    private String cardNameString;
    private String cardTypeString;
    private int[] digitsPos;
    private int[] numRectPos;
    private int[] gapIndex;

    public LFBankCardViewData() {
        xoff = new int[16];
        // A random UUID per object, so two view data built from the same card reply still differ
        // in scanId.
        scanId = UUID.randomUUID().toString();
    }

    /**
     * Reads five strings and then three int arrays in this exact order; the Parcel must have been
     * written in the same order, or values land in the wrong fields.
     */
    private LFBankCardViewData(Parcel source) {
        number = source.readString();
        bankNameString = source.readString();
        bankIDString = source.readString();
        cardNameString = source.readString();
        cardTypeString = source.readString();

        digitsPos = source.createIntArray();
        numRectPos = source.createIntArray();
        gapIndex = source.createIntArray();
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getBankName() {
        return bankNameString;
    }

    public void setBankName(String bankNameString) {
        this.bankNameString = bankNameString;
    }

    /**
     * Returns the value stored through setBankID, even though the two names differ.
     */
    public String getBankIdentificationNumber() {
        return bankIDString;
    }

    public void setBankID(String bankIDString) {
        this.bankIDString = bankIDString;
    }

    public String getCardName() {
        return cardNameString;
    }

    public void setCardName(String cardName) {
        this.cardNameString = cardName;
    }

    public String getCardType() {
        return cardTypeString;
    }

    public void setCardType(String cardType) {
        this.cardTypeString = cardType;
    }

    public int[] getDigitsPos() {
        return digitsPos;
    }

    public void setDigitsPos(int[] digitsPos) {
        this.digitsPos = digitsPos;
    }

    public int[] getNumRectPos() {
        return numRectPos;
    }

    public void setNumRectPos(int[] numRectPos) {
        this.numRectPos = numRectPos;
    }

    private int[] getGapIndex() {
        return gapIndex;
    }

    public void setGapIndex(int[] gapIndex) {
        this.gapIndex = gapIndex;
    }

    @Override
    public String toString() {
        // Arrays are printed with Arrays.toString, so unset arrays show as null instead of
        // throwing.
        return "LFBankCardViewData{" +
                "number='" + number + '\'' +
                ", bankNameString='" + bankNameString + '\'' +
                ", bankIDString='" + bankIDString + '\'' +
                ", cardNameString='" + cardNameString + '\'' +
                ", cardTypeString='" + cardTypeString + '\'' +
                ", digitsPos=" + Arrays.toString(digitsPos) +
                ", numRectPos=" + Arrays.toString(numRectPos) +
                ", gapIndex=" + Arrays.toString(gapIndex) +
                ", scanId='" + scanId + '\'' +
                ", flipped=" + flipped +
                ", yoff=" + yoff +
                ", xoff=" + Arrays.toString(xoff) +
                '}';
    }
}
