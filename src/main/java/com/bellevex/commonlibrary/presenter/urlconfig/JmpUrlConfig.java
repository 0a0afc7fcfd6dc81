/*
 * Holds relative page paths for forms, one public static String per page, grouped by the
 * five-digit number in each field name. None of the values has a scheme, a ".." or a leading "/",
 * which is the form SmSManager.isPagePath accepts as a link target.
 */
package com.bellevex.commonlibrary.presenter.urlconfig;

import java.util.HashMap;

public class JmpUrlConfig {

    public static HashMap map;

    /**
     * 嘀嗒贷
     */
    public static String LINK_10001 = "borrow/deposit/withdrawalsList";     //赎回列表
    /**
     * The fields are public static but not final, so any code can reassign a path and every later
     * reader sees the new value.
     */
    public static String LINK_10002 = "borrow/myBorrow/repaymentList";      //还款列表
    public static String LINK_10003 = "borrow/noLogin_toBorrow/noLogin_borrowFirst";    //嘀嗒贷未登录首页
    public static String LINK_10004 = "borrow/ghbRecharge/ghbRecharge_nav";    //嘀嗒贷充值导航页
    public static String LINK_10005 = "borrow/myLimit/myLimitOnlineProcessing"; //额度处理中
    public static String LINK_10006 = "borrow/myLimit/myLimitNotOpen";  //线下开通通知
    public static String LINK_10007 = "borrow/myLimit/myLimitOfflineSuccess";   //额度-线下信审成功
    public static String LINK_10008 = "borrow/myLimit/myLimitOnlineSuccess";    //額度线上信审成功
    public static String LINK_10009 = "borrow/toBorrow/borrowFirst";        //借款首页
    public static String LINK_10010 = "borrow/automatedTrust/creditApplication_one";    //嘀嗒贷-授权信审页
    public static String LINK_10011 = "borrow/automatedTrust/creditApplication_two";    //嘀嗒贷-授权信审页
    public static String LINK_10012 = "borrow/automatedTrust/borrowProcessing";    //嘀嗒贷-贷款信审处理中
    public static String LINK_10013 = "borrow/automatedTrust/borrowError";  //嘀嗒贷-信审失败
    public static String LINK_10014 = "borrow/automatedTrust/creditApplication_three";  //嘀嗒贷-录入服务密码时授权
    public static String LINK_10015 = "borrow/automatedTrust/borrowChoose";  //嘀嗒贷-查询是否有待支付

    /**
     * 商城
     */
    public static String LINK_11001 = "mallIndex/goodsDetail";  //商品详情
    public static String LINK_11002 = "mallIndex/goodsList";    //商品列表
    /**
     * Each value is a folder and page pair; e.g. "mallOrder/orderList" names the orderList page in
     * the mallOrder folder.
     */
    public static String LINK_11003 = "mallOrder/orderList";    //订单列表


    /**
     * 钱包
     */
    public static String LINK_12001 = "lend/productDetail"; //理财投资详情
    public static String LINK_12002 = "lend/productList";   //理财投资列表
    public static String LINK_12003 = "lend/myoldLend/list";    //理财旧版本列表
    public static String LINK_12004 = "lend/myLend/list";   //理财资产列表

    /**
     * 现场缴费
     */
    public static String LINK_13001 = "lineStage/merchant/baseIndex";   //现场缴费页面

    /**
     * 卡包
     */
    public static String LINK_14001 = "cardBag/cardBagList";   //卡包主页
    public static String LINK_14002 = "cardBag/loading";      //卡包添加中间加载页

    /**
     * 我的账户
     */
    public static String LINK_15001 = "myCenter/userInfo/personalInformation";  //我的账户-完善个人信息
    public static String LINK_15002 = "myCenter/securityCenter/accountIdCard";  //我的账户-实名认证
    public static String LINK_15003 = "myCenter/fundDetail/fundList";   //资金记录
    public static String LINK_15004 = "myCenter/userRecommendation/myInvitation";   //我的推荐
    public static String LINK_15005 = "myCenter/recharge/recharge_nav"; //充值导航
    public static String LINK_15006 = "myCenter/myBill/myBill";     //我的账单
    public static String LINK_15007 = "myCenter/securityCenter/accountCenter";  //安全中心
    public static String LINK_15008 = "myCenter/securityCenter/payPwdSet";  //设置支付密码
    /**
     * Numbers are not kept in order in the file: 15017 follows 15008, and 15016 comes before
     * 15009.
     */
    public static String LINK_15017 = "myCenter/securityCenter/payPwdRetrieve";  //支付密码找回


    /**
     * SmSManager opens this path when a link needs login and the user is not logged in.
     */
    public static String LINK_15016 = "login/login";    //登录
    public static String LINK_15009 = "autoInsurance/autoInsuranceloan";    //车险贷款
    public static String LINK_15010 = "autoInsurance/autoInsurance";    //车险主页
    public static String LINK_15011 = "autoCredit/automaticTrial/automaticOneStep"; //自动化贷款授权页面
    public static String LINK_15012 = "autoCredit/automaticTrial/goToCredit";   //去信审
    public static String LINK_15013 = "credit/creditloan";  //信用贷
    /**
     * Same path as LINK_15006, so either name opens the same page.
     */
    public static String LINK_15019 = "myCenter/myBill/myBill";  //我的账单
    public static String LINK_15018 = "credit/creditReport";    //信用报告
    /**
     * The 15xxx block mixes account pages with login, insurance, credit and privilege pages, so
     * the number prefix alone does not show the area.
     */
    public static String LINK_15014 = "powerInterests/myInterests";     //特权
    //消息中心
    public static String LINK_16001 = "noticeNew/messageCenter";    //消息中心
    public static String LINK_16002 = "noticeNew/noticeDetail";     //公告详情
    public static String LINK_16003 = "noticeNew/activityDetail";   //活动详情
    public static String LINK_16004 = "noticeNew/messageList";  //消息列表
    //公积金
    public static String LINK_17001 = "housesFund/housesFundloan";      //公积金贷款
    /**
     * Group 17 likewise spans housing fund, social security, lottery, recharge and life-payment
     * pages.
     */
    public static String LINK_17007 = "socialSecurity/detailReport";  //社保明细
    public static String LINK_17002 = "marketing/lottery/lottery";//转盘抽奖
    public static String LINK_17003 = "lifeService/mobileRecharge/sj_Rech";//话费充值
    //生活缴费
    public static String LINK_17004 = "lifeFlowPacket/sj_flow"; //移动流量充值
    public static String LINK_17005 = "lifeWeg/payment_area"; //物业缴费
    public static String LINK_17006 = "housesFund/housesFund"; //公积金查询
    public static String LINK_17008 = "carrierOperator/carrierOperator";//三网运营商编辑

    /**
     * LINK_17002 and this entry both use the marketing folder but have different number slots.
     */
    public static String LINK_17009 = "marketing/myCardVoucher/couponIndex";//我的卡券列表

    public static String LINK_17010= "find/calculator";

    public static String LINK_17011= "lifeInsurance/lifeInsurance";//惠享客户健康详情页

    public static String LINK_17012= "socialSecurity/socialSecurityloan";//社保提交

    public static String LINK_17013= "lifeInsurance/lifeInsuranceloan";//惠享贷款测试提交

    public static String LINK_18001 = "index/information";  //嘀嗒贷未登录首页资讯

    public static String LINK_19001 = "carrierOperator/carrierOperatorloan";  //运营商贷款-信用认证-个人基础信息编辑

    /**
     * Entries 20001 to 20003 and 20008 to 20011 end in a Form name rather than a plain page name.
     */
    public static String LINK_20001 = "splash/SplashForm";//启动页
    public static String LINK_20002 = "guide/GuideForm";//引导页跳转
    public static String LINK_20003 = "advert/AdvertForm";//广告页
    /**
     * LINK_20004 to LINK_20007 are the only paths that carry a ".htm" suffix, so code that
     * compares paths as text must use them exactly as written.
     */
    public static String LINK_20004 = "index/index.htm";  //首页
    public static String LINK_20005 = "find/discover_list.htm";//发现
    public static String LINK_20006 = "myCenter/myIndex.htm";  //我的账户页
    public static String LINK_20007 = "myCenter/myIndex_noLogin.htm";  //我（未登录）

    /**
     * 手势解锁
     */
    public static String LINK_20008 = "GesturePassword/SetGesturePasswordForm";//设置手势密码
    public static String LINK_20009 = "GesturePassword/CheckGesturePasswordForm";//校验手势密码
    public static String LINK_20010 = "GesturePassword/ModifyGesturePasswordForm";//修改手势密码
    /**
     * Same path as LINK_20008, so the first gesture-password screen opens the set-password form.
     */
    public static String LINK_20011 = "GesturePassword/SetGesturePasswordForm";//嘀嗒贷首次打开手势密码

}
