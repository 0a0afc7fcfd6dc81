/*
 * Sends a scanned bank card's recognition payload to a remote parse service and turns the JSON
 * reply into an LFBankCardViewData for the caller. The constructor sets up the HTTP client.
 * getCardViewData posts the payload with the app credentials, and its inner LFNetworkCallback
 * parses the reply with fastjson and maps it through getBankCardViewData. The result is reported
 * to an ICardResultCallback, which is the only way the caller learns the outcome.
 */
package com.zenrodex.autoshangtang.linkface.bankcard.result;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.linkface.ocr.bankcard.BankCard;
import com.zenrodex.autoshangtang.linkface.bankcard.result.data.LFBankCardResult;
import com.zenrodex.autoshangtang.linkface.network.LFHttpRequestUtils;
import com.zenrodex.autoshangtang.linkface.network.LFNetworkCallback;
import com.zenrodex.autoshangtang.linkface.utils.LFLog;
import com.zenrodex.autoshangtang.linkface.viewmodel.LFBankCardViewData;

/**
 * 描述: 银行卡识别结果
 */
public class LFBankCardResultPresenter {

    private static final String TAG = "LFIDCardResultPresenter";

    /**
     * Base address handed to the static LFHttpRequestUtils.initClient; LivenessPresenter passes a
     * different address to the same method.
     */
    private static final String BASE_URL = "https://cloudapi.linkface.cn/ocr/parse_bankcard_ocr_result";
    /**
     * Credential pair sent with every decode request made by getCardViewData.
     */
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_SECRET = "YOUR_APP_SECRET";

    /**
     * Runs before any getCardViewData call on this object, so the client has been initialized by
     * the time postDecodeCard is used.
     */
    public LFBankCardResultPresenter() {
        LFLog.i(TAG, TAG, "online");
        LFHttpRequestUtils.initClient(BASE_URL);
    }

    public void getCardViewData(BankCard bankCard, final ICardResultCallback cardResultCallback) {
        LFNetworkCallback callback = new LFNetworkCallback() {
            @Override
            public void completed(String decodeCardResult) {
                // A null or empty reply is reported as a parse failure with a fixed message rather
                // than handed on as empty view data.
                if (!TextUtils.isEmpty(decodeCardResult)) {
                    // fastjson maps the reply onto LFBankCardResult, whose number item uses the
                    // snake_case keys declared in LFBankCardItem.
                    LFBankCardResult cardResult = JSON.parseObject(decodeCardResult, LFBankCardResult.class);
                    LFBankCardViewData cardViewData = getBankCardViewData(cardResult);

                    // With a null caller callback, both success and failure are dropped without
                    // notice.
                    if (cardResultCallback != null) {
                        cardResultCallback.callback(cardViewData);
                    }
                } else {
                    if (cardResultCallback != null) {
                        cardResultCallback.fail("解析数据失败");
                    }
                }
            }

            @Override
            public void failed(int requestId, String decodeCardResult) {
                // The base failed body is empty, so this call does nothing.
                super.failed(requestId, decodeCardResult);
                Log.d(TAG, "decodeCardResult" + "failed" + "error" + decodeCardResult);
                if (cardResultCallback != null) {
                    // The failure text passed to fail comes from the network layer as is.
                    cardResultCallback.fail(decodeCardResult);
                }
            }
        };
        // bankCard must not be null, since getCardResult() is called on it; that payload is what
        // the service parses.
        LFHttpRequestUtils.postDecodeCard(APP_ID, APP_SECRET, bankCard.getCardResult(), callback);
    }

    public LFBankCardViewData getBankCardViewData(LFBankCardResult cardResult) {
        LFBankCardViewData cardViewData = new LFBankCardViewData();

        // A null result still yields a non-null object carrying only the constructor's scanId and
        // xoff; the position arrays are never filled here.
        if (cardResult != null) {
            // Requires getNumItem() to be non-null, since its digitContent is read without a
            // check.
            cardViewData.setNumber(cardResult.getNumItem().getDigitContent());
            cardViewData.setBankName(cardResult.getBankName());
            cardViewData.setBankID(cardResult.getBankId());
            cardViewData.setCardName(cardResult.getCardName());
            cardViewData.setCardType(cardResult.getCardType());
        }
        return cardViewData;
    }

    /**
     * The caller gets either the mapped view data through callback, or a message through fail.
     */
    public interface ICardResultCallback {
        void callback(LFBankCardViewData cardViewData);

        void fail(String msg);
    }
}
