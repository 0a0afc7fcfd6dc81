/*
 * Keeps user fields in two engine stores: persisted data (loadData/saveData) and shared data
 * (getSharedData/setSharedData). initUserData copies persisted values into shared data,
 * clearUserLocalInfo blanks or resets the persisted values, and the getters and setters work on
 * shared data except getPerlUserId and setPerlUserId, which use the persisted store. Every method
 * goes through CommonManager.clientEngine2, so it must be assigned before any call or a
 * NullPointerException follows. Several getters turn an empty or null shared value into "0".
 */
package com.bellevex.commonlibrary;

import android.text.TextUtils;

public class UserInfoManager {
    /**
     * Copies each persisted field into shared data; TextUtils.isEmpty is true for null as well as
     * "", so a missing value is written as "" and none of these keys is left holding null.
     */
    public static void initUserData() {
        String lUserId = CommonManager.clientEngine2.loadData("");
        if (!TextUtils.isEmpty(lUserId)) {
            CommonManager.clientEngine2.setSharedData("", lUserId);
            CommonManager.clientEngine2.setSharedData("strScreenshotID", lUserId);
        } else {
            CommonManager.clientEngine2.setSharedData("", "");
            CommonManager.clientEngine2.setSharedData("strScreenshotID", "");
        }

        String lOldCustomerId = CommonManager.clientEngine2.loadData("lOldCustomerId");
        if (!TextUtils.isEmpty(lOldCustomerId)) {
            CommonManager.clientEngine2.setSharedData("lOldCustomerId", lOldCustomerId);
        } else {
            CommonManager.clientEngine2.setSharedData("lOldCustomerId", "");
        }

        String lSalesmanId = CommonManager.clientEngine2.loadData("lSalesmanId");
        if (!TextUtils.isEmpty(lSalesmanId)) {
            CommonManager.clientEngine2.setSharedData("lSalesmanId", lSalesmanId);
        } else {
            CommonManager.clientEngine2.setSharedData("lSalesmanId", "");
        }

        String strLoginId = CommonManager.clientEngine2.loadData("strLoginId");
        if (!TextUtils.isEmpty(strLoginId)) {
            CommonManager.clientEngine2.setSharedData("strLoginId", strLoginId);
        } else {
            CommonManager.clientEngine2.setSharedData("strLoginId", "");
        }

        String strName = CommonManager.clientEngine2.loadData("strName");
        if (!TextUtils.isEmpty(strName)) {
            CommonManager.clientEngine2.setSharedData("strName", strName);
        } else {
            CommonManager.clientEngine2.setSharedData("strName", "");
        }

        String strMobile = CommonManager.clientEngine2.loadData("strMobile");
        if (!TextUtils.isEmpty(strMobile)) {
            CommonManager.clientEngine2.setSharedData("strMobile", strMobile);
        } else {
            CommonManager.clientEngine2.setSharedData("strMobile", "");
        }

        String bIsSalesman = CommonManager.clientEngine2.loadData("bIsSalesman");
        if (!TextUtils.isEmpty(bIsSalesman)) {
            CommonManager.clientEngine2.setSharedData("bIsSalesman", bIsSalesman);
        } else {
            CommonManager.clientEngine2.setSharedData("bIsSalesman", "");
        }

        String nIdentityState = CommonManager.clientEngine2.loadData("nIdentityState");
        if (!TextUtils.isEmpty(nIdentityState)) {
            CommonManager.clientEngine2.setSharedData("nIdentityState", nIdentityState);
        } else {
            CommonManager.clientEngine2.setSharedData("nIdentityState", "");
        }

        String lCreditAvailable = CommonManager.clientEngine2.loadData("lCreditAvailable");
        if (!TextUtils.isEmpty(lCreditAvailable)) {
            CommonManager.clientEngine2.setSharedData("lCreditAvailable", lCreditAvailable);
        } else {
            CommonManager.clientEngine2.setSharedData("lCreditAvailable", "");
        }
        // This key is copied exactly as loaded, without the empty check the other keys get, so a
        // null load is passed on as null.
        String isAvalibleMoney = CommonManager.clientEngine2.loadData("IsAvalibleMone");
        CommonManager.clientEngine2.setSharedData("IsAvalibleMone", isAvalibleMoney);

        String bIsConStore = CommonManager.clientEngine2.loadData("");
        if (!TextUtils.isEmpty(bIsConStore)) {
            CommonManager.clientEngine2.setSharedData("", bIsConStore);
        } else {
            CommonManager.clientEngine2.setSharedData("", "");
        }

        String strLoginToken = CommonManager.clientEngine2.loadData("strLoginToken");
        if (!TextUtils.isEmpty(strLoginToken)) {
            CommonManager.clientEngine2.setSharedData("strLoginToken", strLoginToken);
        } else {
            CommonManager.clientEngine2.setSharedData("strLoginToken", "");
        }
    }

    /**
     * Only persisted values and the engine's service host user id are changed; shared values stay
     * as they were until initUserData or a setter runs again.
     */
    public static void clearUserLocalInfo() {
        CommonManager.clientEngine2.saveData("ForgetGesturePassword", "");
        CommonManager.clientEngine2.saveData("", "");
        CommonManager.clientEngine2.setServiceHostUserId("");
        CommonManager.clientEngine2.saveData("strLoginId", "");
        CommonManager.clientEngine2.saveData("strName", "");
        CommonManager.clientEngine2.saveData("strMobile", "");
        CommonManager.clientEngine2.saveData("strIdentity", "");
        CommonManager.clientEngine2.saveData("strBankName", "");
        CommonManager.clientEngine2.saveData("strBankCode", "");
        CommonManager.clientEngine2.saveData("strBankcardNo", "");
        CommonManager.clientEngine2.saveData("strReserveMobile", "");
        CommonManager.clientEngine2.saveData("bankSource", "");
        // Some keys are reset to fixed non-empty defaults ("1", "0", "false") rather than blanked,
        // so code reading them after logout sees these values.
        CommonManager.clientEngine2.saveData("img_dkxy_status", "1");
        CommonManager.clientEngine2.saveData("nIsEmployee", "0");
        CommonManager.clientEngine2.saveData("__VerifyGesturePasswordTime", "");
        CommonManager.clientEngine2.saveData("strLoginToken", "");
        CommonManager.clientEngine2.saveData("lCreditAvailable", "");
        CommonManager.clientEngine2.saveData("IsAvalibleMone", "false");
        CommonManager.clientEngine2.saveData("IsMyight", "0");
    }

    /**
     * Reads the persisted store, whereas getSharelUserId reads shared data; the two can differ
     * until initUserData copies one into the other.
     */
    public static String getPerlUserId() {
        return CommonManager.clientEngine2.loadData("");
    }

    /**
     * Writes the persisted value and the engine's service host user id but not the shared value;
     * it returns true whatever happens.
     */
    public static boolean setPerlUserId(String lUserId) {
        CommonManager.clientEngine2.saveData("", lUserId);
        CommonManager.clientEngine2.setServiceHostUserId(lUserId);
        return true;
    }

    /**
     * 获取用户id
     */
    public static long getSharelUserId() {
        // Empty or null gives 0; "42" gives 42. A non-numeric value makes Long.parseLong throw
        // NumberFormatException, which is not caught here or in the tracking methods that call
        // this.
        String strlUserId = CommonManager.clientEngine2.getSharedData("");
        if (TextUtils.isEmpty(strlUserId)) {
            return 0;
        } else {
            return Long.parseLong(strlUserId);
        }
    }

    /**
     * 设置用户id
     */
    public static void setSharelUserId(String lUserId) {
        CommonManager.clientEngine2.setSharedData("", lUserId);
    }

    public static void setStrLoginToken(String strLoginToken) {
        CommonManager.clientEngine2.setSharedData("strLoginToken", strLoginToken);
    }

    public static String getStrLoginToken() {
        return CommonManager.clientEngine2
                .getSharedData("strLoginToken");
    }

    public static String getlOldCustomerId() {
        return CommonManager.clientEngine2
                .getSharedData("lOldCustomerId");
    }

    /**
     * 获取用户登录ID
     */
    public static String getstrLoginId() {

        return CommonManager.clientEngine2
                .getSharedData("strLoginId");

    }

    /**
     * 设置用户登录ID
     */
    public static void setStrLoginId(String loginId) {
        CommonManager.clientEngine2.setSharedData(
                "strLoginId", loginId);
    }

    /**
     * 获取用户名字
     */
    public static String getstrName() {
        return CommonManager.clientEngine2
                .getSharedData("strName");
    }

    /**
     * 获取用户手机号
     */
    public static String getstrMobile() {
        return CommonManager.clientEngine2
                .getSharedData("strMobile");
    }

    /**
     * Empty or null shared state reads as "0"; any other value is returned as stored.
     */
    public static String getnIdentityState() {
        return TextUtils.isEmpty(CommonManager.clientEngine2.getSharedData("nIdentityState")) ? "0" : CommonManager.clientEngine2.getSharedData("nIdentityState");
    }

    public static void setnIdentityState(String nIdentityState) {
        CommonManager.clientEngine2.setSharedData("nIdentityState",
                nIdentityState);
    }

    public static void setStrName(String strName) {
        CommonManager.clientEngine2.setSharedData("strName",
                strName);
    }

    /**
     * Normalizes to exactly "1" or "0": "1" is kept, while null, "", "2" or "true" all come back
     * as "0".
     */
    public static String getLoginState() {
        String strLoginState = CommonManager.clientEngine2
                .getSharedData("loginState");
        if (TextUtils.isEmpty(strLoginState)) {
            strLoginState = "0";
        } else {
            if ("1".equals(strLoginState)) {

            } else {
                strLoginState = "0";
            }
        }
        return strLoginState;
    }

    /**
     * 保存登录状态
     */
    public static void setLoginState(String loginState) {
        CommonManager.clientEngine2.setSharedData("loginState", loginState);
    }

    /**
     * The credit, grant and balance accessors below pass values through with no default, so
     * callers must handle whatever was last stored, including nothing.
     */
    public static void setnCreditWay(String nCreditWay) {
        CommonManager.clientEngine2.setSharedData(
                "nCreditWay", nCreditWay);
    }

    public static String getnCreditWay() {
        return CommonManager.clientEngine2
                .getSharedData("nCreditWay");

    }

    public static void setnRegCreditWay(String nRegCreditWay) {
        CommonManager.clientEngine2.setSharedData(
                "nRegCreditWay", nRegCreditWay);
    }

    public static String getnRegCreditWay() {
        return CommonManager.clientEngine2
                .getSharedData("nRegCreditWay");

    }

    public static void setnGrantState(String nGrantState) {
        CommonManager.clientEngine2.setSharedData(
                "nGrantState", nGrantState);
    }

    public static String getnGrantState() {
        return CommonManager.clientEngine2
                .getSharedData("nGrantState");

    }

    public static void setnCreditState(String nCreditState) {
        CommonManager.clientEngine2.setSharedData(
                "nCreditState", nCreditState);
    }

    public static String getnCreditState() {
        return CommonManager.clientEngine2
                .getSharedData("nCreditState");

    }


    public static void setnGrantQuota(String nGrantQuota) {
        CommonManager.clientEngine2.setSharedData(
                "nGrantQuota", nGrantQuota);
    }

    public static String getnGrantQuota() {
        return CommonManager.clientEngine2
                .getSharedData("nGrantQuota");

    }

    //可用余额
    public static void setlCreditAvailable(String lCreditAvailable) {
        CommonManager.clientEngine2.setSharedData(
                "lCreditAvailable", lCreditAvailable);
    }

    //可用余额
    public static String getlCreditAvailable() {
        return CommonManager.clientEngine2
                .getSharedData("lCreditAvailable");

    }

    //总余额
    public static void setlCreditBalance(String lCreditBalance) {
        CommonManager.clientEngine2.setSharedData(
                "lCreditBalance", lCreditBalance);
    }

    public static String getlCreditBalance() {
        return CommonManager.clientEngine2
                .getSharedData("lCreditBalance");

    }

    /**
     * Defaults to "0" when empty, matching the "" that initUserData stores for a missing salesman
     * id.
     */
    public static String getSalesmanId() {
        return TextUtils.isEmpty(CommonManager.clientEngine2.getSharedData("lSalesmanId")) ? "0" : CommonManager.clientEngine2.getSharedData("lSalesmanId");
    }

    /**
     * Both bank card states default to "0"; no method in this class writes these two keys.
     */
    public static String getnBankcardState() {
        return TextUtils.isEmpty(CommonManager.clientEngine2.getSharedData("nBankcardState")) ? "0" : CommonManager.clientEngine2.getSharedData("nBankcardState");
    }
    public static String getnBankcardState3() {
        return TextUtils.isEmpty(CommonManager.clientEngine2.getSharedData("nBankcardState3")) ? "0" : CommonManager.clientEngine2.getSharedData("nBankcardState3");
    }
}
