/*
 * Exercises the llpay and bank-card providers through the root page's startSDK and reads each
 * answer script back with TestSupport.answer. MobileSecurePayer.PAID_ANSWER decides the payment
 * outcome: left null, the payment is answered as cancelled; when set, its ret_code shapes the
 * answer. unpaid() resets it after each test. The card tests drive the scan activity and the
 * permission result by hand, because Robolectric only records the activities and requests the app
 * starts.
 */
package com.evtalio.thirdlibrary.llpay;

import static com.bradenia.dafy.c2c.TestSupport.answer;
import static com.bradenia.dafy.c2c.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bradenia.dafy.c2c.RootPageTest;
import com.bradenia.dafy.c2c.TestSupport;
import com.evtalio.ziru.manager.permission.PermissionManager;
import com.kernal.bankcard.ScanCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Payment and bank cards, as pages reach them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ScriptLog.class)
public class PayAndBankCardTest extends RootPageTest {

    private static final String PAY = "class://native.apk/com.evtalio.thirdlibrary.llpay.llpayProvider";
    private static final String CARD = "class://native.apk/com.evtalio.thirdlibrary.bankcard.BankCardProvider";
    private static final String ORDER = "{\"nPayType\":\"1\",\"busi_partner\":\"101001\",\"no_order\":\"N1\",\"dt_order\":\"20261217\","
            + "\"name_goods\":\"g\",\"notify_url\":\"http://a.example/n\",\"sign_type\":\"RSA\",\"valid_order\":\"30\",\"user_id\":\"10001\","
            + "\"id_no\":\"1\",\"acct_name\":\"n\",\"money_order\":\"1.00\",\"card_no\":\"6222021234567890123\",\"no_agree\":\"\","
            + "\"oid_partner\":\"p\",\"signAndroid\":\"s\",\"user_info_dt_register\":\"d\",\"frms_ware_category\":\"c\",\"user_info_bind_phone\":\"1\","
            + "\"user_info_mercht_userno\":\"u\",\"user_info_full_name\":\"n\",\"user_info_id_no\":\"1\",\"user_info_identify_state\":\"1\","
            + "\"user_info_identify_type\":\"1\"}";

    @After
    public void unpaid() {
        // PAID_ANSWER is static, so a value set by one test would carry into the next.
        MobileSecurePayer.PAID_ANSWER = null;
    }

    @Test
    public void payAnswersUnpaidAndBadInputOnce400() {
        page().startSDK("pay", PAY, "clientTollPay", ORDER);
        // With no paid answer the payment is reported as cancelled: code 200 with returnCode 1006
        // and retCode 1.
        assertTrue(answer("onSDKResult", "pay").endsWith("'200','{\"returnCode\":\"1006\",\"retText\":\"用户中途取消支付操作\",\"retCode\":\"1\"}')"));
        // An empty argument is answered 400.
        page().startSDK("bad", PAY, "clientTollPay", "");
        assertTrue(answer("onSDKResult", "bad").contains("'400'"));
        // answer() removed the first bad script from the log, so any bad answer found after 300 ms
        // would be a second one.
        TestSupport.runFor(300);
        assertTrue(TestSupport.ScriptLog.SCRIPTS.stream().noneMatch(s -> s.contains("onSDKResult('bad'")));
    }

    @Test
    public void paidAnswerOfStandardPay() {
        MobileSecurePayer.PAID_ANSWER = "{\"ret_code\":\"0000\",\"ret_msg\":\"交易成功\"}";
        String order = android.util.Base64.encodeToString("{\"no_order\":\"N2\"}".getBytes(), android.util.Base64.NO_WRAP);
        // Type 2 takes the order as Base64 JSON in strAndroidMessage, and the payer's ret_code
        // 0000 comes back as retCode 0.
        page().startSDK("pay", PAY, "clientTollPay", "{\"nPayType\":\"2\",\"strAndroidMessage\":\"" + order + "\"}");
        assertTrue(answer("onSDKResult", "pay").contains("\"retCode\":\"0\""));
    }

    @Test
    public void scannedCardAndNumberLookup() {
        // These permissions are granted up front so the provider has nothing to ask for and starts
        // the scan activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page().startSDK("card", CARD, "startBankCard", "{\"canGoBankList\":\"0\"}");
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // ScanCamera is started by hand from a copy of the recorded intent. The view after the
        // number field is pressed, and the activity's result is fed back as the answer to that
        // request.
        ActivityController<ScanCamera> camera = Robolectric.buildActivity(ScanCamera.class, new Intent(scan)).setup();
        camera.get().number.setText("6222 0212 3456 7890 123");
        ((android.view.ViewGroup) camera.get().number.getParent()).getChildAt(1).performClick();
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, shadowOf(camera.get()).getResultIntent());
        // The answer carries the looked-up bank and card names, the card name under the key
        // cradName as spelled, and the number with its spaces removed.
        String script = answer("onSDKResult", "card");
        assertTrue(script, script.contains("\"bankName\":\"中国工商银行\"") && script.contains("\"cradName\":\"牡丹灵通卡\"")
                && script.contains("\"cardNumber\":\"6222021234567890123\""));
    }

    @Test
    public void cardNumberLookupWritesTheBanksKeys() {
        // A known number fills all four keys, while an unknown one such as 9999 still answers 200
        // with the same four keys empty.
        page().startSDK("check", CARD, "checkBankcard", "{\"cardNumber\":\"6228481234567890\"}");
        assertTrue(answer("onSDKResult", "check").endsWith("'200','{\"bankCode\":\"01030000\",\"bankName\":\"中国农业银行\","
                + "\"cardType\":\"借记卡\",\"cardName\":\"金穗通宝卡\"}')"));
        page().startSDK("none", CARD, "checkBankcard", "{\"cardNumber\":\"9999\"}");
        assertTrue(answer("onSDKResult", "none").endsWith("'200','{\"bankCode\":\"\",\"bankName\":\"\",\"cardType\":\"\",\"cardName\":\"\"}')"));
        // The card number is written to no log.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogs().stream().noneMatch(l -> String.valueOf(l.msg).contains("6228481234567890")));
    }

    @Test
    public void refusedCameraAnswersMinusOne() {
        // Nothing is granted, so the provider asks for the camera. PermissionManager keeps the
        // request code per permission, and a refusal sent with that code is answered -1.
        page().startSDK("card", CARD, "startBankCard", "{\"canGoBankList\":\"0\"}");
        int code = PermissionManager.requestCode.get(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(true, answer("onSDKResult", "card").contains("'-1'"));
    }
}
