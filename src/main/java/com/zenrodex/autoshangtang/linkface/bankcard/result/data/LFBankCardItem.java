/*
 * Holds one recognized card-number region from the parse service's JSON: the number text, its
 * digit count, a validity flag, a bounding rect and per-digit positions. fastjson fills it through
 * the annotated setters.
 */
package com.zenrodex.autoshangtang.linkface.bankcard.result.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 描述: 银行卡识别结果内容
 */
public class LFBankCardItem {
    private int valid;
    private int digitCount;//卡号长度
    private String digitContent;//银行卡号
    private LFBankCardPos rect;//位置区域
    private List<LFBankCardPos> digitPos;//位置结果

    /**
     * Each getter and setter carries the same JSONField name, so snake_case keys such as
     * digit_count map to digitCount both when parsing and when writing JSON.
     */
    @JSONField(name = "valid")
    public int getValid() {
        return valid;
    }

    @JSONField(name = "valid")
    public void setValid(int valid) {
        this.valid = valid;
    }

    @JSONField(name = "digit_count")
    public int getDigitCount() {
        return digitCount;
    }

    @JSONField(name = "digit_count")
    public void setDigitCount(int digitCount) {
        this.digitCount = digitCount;
    }

    @JSONField(name = "digit_content")
    public String getDigitContent() {
        return digitContent;
    }

    @JSONField(name = "digit_content")
    public void setDigitContent(String digitContent) {
        this.digitContent = digitContent;
    }

    @JSONField(name = "digit_pos")
    public List<LFBankCardPos> getDigitPos() {
        return digitPos;
    }

    @JSONField(name = "digit_pos")
    public void setDigitPos(List<LFBankCardPos> digitPos) {
        this.digitPos = digitPos;
    }

    @JSONField(name = "rect")
    public LFBankCardPos getRect() {
        return rect;
    }

    @JSONField(name = "rect")
    public void setRect(LFBankCardPos rect) {
        this.rect = rect;
    }
}
