/*
 * Offers two bank card entry points, each taking a JSON params string. startBankCard reads
 * canGoBankList and hands the scan, its permission checks and the result callback to a new
 * ScanBankCardManager. checkBankcard looks up a given cardNumber with BankCardRecogUtils, using
 * the shared BANK_CARD_CODE, and reports the bank fields at once through onSDKResult with code
 * 200.
 */
package com.evtalio.thirdlibrary.bankcard;

import android.util.Log;

import com.evtalio.ziru.clientengine.enginemanager.sdk.SDKMethodProvider;
import com.evtalio.ziru.clientengine.enginemanager.sdk.onSDKResult;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.kernal.bankcard.BankCardRecogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCardProvider extends SDKMethodProvider {

    public void startBankCard(String entryID, ZiRuForm ziRuForm, String params, onSDKResult onSDKResult) {

        // Stays null when params is not valid JSON or lacks the key; the scan still starts and
        // passes the null into the intent.
        String canGoBankList=null;
        try {
            JSONObject jsonObject =new JSONObject(params);
            canGoBankList=jsonObject.getString("canGoBankList");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ScanBankCardManager scanBankCardManager=new ScanBankCardManager();
        scanBankCardManager.startScanCard(ziRuForm,entryID,canGoBankList,onSDKResult);
    }

    public void checkBankcard(String entryID, ZiRuForm ziRuForm, String params, onSDKResult onSDKResult) {

        Log.i("BankCardProvider", "checkBankcard " + entryID);
        String cardNumber=null;
        try {
            JSONObject jsonObject =new JSONObject(params);
             cardNumber= jsonObject.getString("cardNumber");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BankCardRecogUtils bankCardRecogUtils=new BankCardRecogUtils(ziRuForm.getZRActivity());
        // The returned array is positional: index 0 is the bank name, 1 the card name, 2 the bank
        // code and 3 the card type, as mapped into the JSON below.
        String[] bankInfo= bankCardRecogUtils.getBankInfo(ScanBankCardManager.BANK_CARD_CODE,cardNumber);
        JSONObject jsonObject =new JSONObject();
        try {
            jsonObject.put("bankCode",bankInfo[2]);
            jsonObject.put("bankName",bankInfo[0]);
            jsonObject.put("cardType",bankInfo[3]);
            jsonObject.put("cardName",bankInfo[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onSDKResult.onSDKForResult(entryID, 200, jsonObject);
    }
}
