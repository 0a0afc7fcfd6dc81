package com.zenrodex.autoshangtang.linkface.bankcard.result.data;

/**
 * Where a part of the card number stands on the card picture (the cloud may leave it out).
 */
public class LFBankCardPos {
}
