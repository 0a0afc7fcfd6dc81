/*
 * Callbacks a card scanner uses to report a detected card with full and cropped images, a failed
 * initialization, or a scan timeout.
 */
package com.zenrodex.autoshangtang.linkface.card;

import android.graphics.Bitmap;

import com.linkface.ocr.card.Card;

/**
 * 描述: 卡片扫描监听
 */
public interface LFCardScanListener {
    void onCardDetected(Card card, Bitmap fullReferenceImage, Bitmap croppedReferenceImage);

    void initFail();

    void scanTimeOut();

}
