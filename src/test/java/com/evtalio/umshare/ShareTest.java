/*
 * Drives the share, analytics, push, customer-service and deep-link providers the way a page or
 * the system reaches them, then checks the script the page is answered with or the page left on
 * top. setUp starts a fresh StubServer for every test and tearDown stops it. Most tests first
 * bring the app to its root page, call a provider through the top page's WebClientEngine, and read
 * the onSDKResult answer for their callback id. Share tests answer the platform panel with pick,
 * or hand the WeChat entry activity or the share listener a result. Notification tests send a
 * JPush "notification opened" broadcast built by openNotification.
 */
package com.evtalio.umshare;

import static com.bradenia.dafy.c2c.TestSupport.answer;
import static com.bradenia.dafy.c2c.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import c2cstub.StubServer;

import com.bellevex.commonlibrary.UserInfoManager;
import com.bradenia.dafy.c2c.TestSupport;
import com.bradenia.dafy.c2c.clientengine.MainActivity;
import com.bradenia.dafy.c2c.wxapi.WXEntryActivity;
import com.evtalio.ziru.clientengine.ZiRuBaseActivity;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.clientengine.view.ZiRuWebForm;
import com.evtalio.ziru.clientengine.webengine.WebClientEngine;
import com.qiyukf.unicorn.api.Unicorn;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.umeng.analytics.MobclickAgent;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Share, analytics, push, deep links and customer service, as pages and the system reach them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ScriptLog.class)
public class ShareTest {

    /**
     * Provider address passed to startSDK for every share call: the class scheme, host native.apk,
     * then the provider's class name.
     */
    private static final String SHARE = "class://native.apk/com.evtalio.umshare.ShareProvider";
    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the static clientEngine2, so it only works once the app has started; the result is the
     * form at the top of the stack.
     */
    private static ZiRuForm current() {
        return ZiRuBaseActivity.clientEngine2.getZiRuFormViewManager().getCurrentForm();
    }

    private static WebClientEngine page() {
        // The cast expects a web page on top; a native form there would throw ClassCastException.
        return ((ZiRuWebForm) current()).getWebClientEngine();
    }

    private static void pick(int which) {
        // Waits until the latest dialog is an AlertDialog and is showing, so the click cannot land
        // on an earlier or already dismissed panel.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog panel = (AlertDialog) ShadowDialog.getLatestDialog();
        // which is an index into the panel's item list: in these tests item 1 is followed by a
        // WeChat reply, and item 3 is answered as qqZone.
        shadowOf(panel).clickOnItem(which);
    }

    @Test
    public void linkSharesToOnePlatformOrTheOnePicked() throws Exception {
        activity = TestSupport.startToRootPage();
        // nIsDirect "1" with a single entry in sharePlatforms skips the panel, so the answer comes
        // at once: status '200' and JSON naming the platform, nCode "0" and the job echoed back.
        page().startSDK("s1", SHARE, "shareInfo", "{\"shareUrl\":\"http://a.example/p\",\"shareTitle\":\"t\",\"nIsDirect\":\"1\",\"strJob\":\"j\",\"sharePlatforms\":[\"qq\"]}");
        assertTrue(answer("onSDKResult", "s1").endsWith("'200','{\"sharePlatforms\":\"qq\",\"nCode\":\"0\",\"strJob\":\"j\"}')"));
        // Without nIsDirect the panel opens, and s2 is answered only after the platform's own
        // reply arrives.
        page().startSDK("s2", SHARE, "shareInfo", "{\"shareUrl\":\"http://a.example/p\",\"strJob\":\"k\"}");
        pick(1);
        // WeChat's own answer, the only one the page gets.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(new SendMessageToWX.Resp());
        assertTrue(answer("onSDKResult", "s2").contains("\"nCode\":\"0\",\"strJob\":\"k\""));
        // After the WeChat reply, letting the loop run for 500 ms must add no second onSDKResult
        // for s2, so each share is answered exactly once.
        TestSupport.runFor(500);
        assertTrue(TestSupport.ScriptLog.SCRIPTS.stream().noneMatch(s -> s.contains("onSDKResult('s2'")));
        // A shareInfo with no shareUrl is answered with nCode "1".
        page().startSDK("s3", SHARE, "shareInfo", "{\"shareTitle\":\"no url\"}");
        assertTrue(answer("onSDKResult", "s3").contains("\"nCode\":\"1\""));
        // A direct share to a platform named "sina" is answered with status '400' rather than
        // '200'.
        page().startSDK("s4", SHARE, "shareInfo", "{\"shareUrl\":\"http://a.example/p\",\"nIsDirect\":\"1\",\"sharePlatforms\":[\"sina\"]}");
        assertTrue(answer("onSDKResult", "s4").contains("'400'"));
    }

    @Test
    public void imageShareAndTheWechatAnswer() throws Exception {
        activity = TestSupport.startToRootPage();
        File image = new File(activity.getFilesDir(), "i.png");
        Files.write(image.toPath(), new byte[]{1});
        page().startSDK("s5", SHARE, "shareImage", "{\"imagePath\":\"" + image.getPath() + "\"}");
        pick(3);
        assertTrue(answer("onSDKResult", "s5").contains("\"sharePlatforms\":\"qqZone\",\"nCode\":\"0\""));
        page().startSDK("s6", SHARE, "shareInfo", "{\"shareUrl\":\"http://a.example/p\",\"strJob\":\"w\"}");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // A WeChat reply carrying ERR_USER_CANCEL is answered to the pending link share s6 as
        // nCode "2", with its job w.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        assertTrue(answer("onSDKResult", "s6").contains("\"nCode\":\"2\",\"strJob\":\"w\""));
        // An image share dismissed, then a link share to an app that isn't there: the page hears why.
        android.app.Dialog panel = ShadowDialog.getLatestDialog();
        page().startSDK("s7", SHARE, "shareImage", "{\"imagePath\":\"" + image.getPath() + "\"}");
        waitFor(() -> ShadowDialog.getLatestDialog() != panel && ShadowDialog.getLatestDialog().isShowing());
        // Cancelling the panel and idling the main looper lets the dismissal run before s8 starts.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        page().startSDK("s8", SHARE, "shareInfo", "{\"shareUrl\":\"http://a.example/p\",\"nIsDirect\":\"1\",\"strJob\":\"m\",\"sharePlatforms\":[\"wechat\"]}");
        // The share listener's onError is called directly for WEIXIN_CIRCLE; the page expects
        // nCode "4" together with its job m.
        ShareController.getInstance(activity).umShareListener.onError(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE, new Throwable("没有安装应用"));
        String s8 = answer("onSDKResult", "s8");
        assertTrue(s8, s8.contains("\"nCode\":\"4\",\"strJob\":\"m\""));
    }

    @Test
    public void analyticsPushAliasAndCustomerService() throws Exception {
        activity = TestSupport.startToRootPage();
        // The umeng: URL is URL-encoded because it rides inside the JSON "url" field; the provider
        // answers "1" synchronously and MobclickAgent.EVENTS then holds "event buy".
        String url = URLEncoder.encode("umeng:{\"functionName\":\"onEvent\",\"arguments\":[\"buy\"]}", "UTF-8");
        assertEquals("1", page().startSynSDK("class://native.apk/com.evtalio.umenanalytics.UMAnalyticProvider",
                "umengAnalysisData", "{\"url\":\"" + url + "\"}"));
        assertTrue(MobclickAgent.EVENTS.contains("event buy"));
        // setNotices is checked through JPushInterface's static alias and tags.
        assertEquals("1", page().startSynSDK("class://native.apk/com.evtalio.thirdlibrary.jpush.JpushProvider",
                "setNotices", "{\"strAlias\":\"u10001\",\"tags\":[\"vip\"]}"));
        assertEquals("u10001", JPushInterface.alias);
        assertTrue(JPushInterface.tags.contains("vip"));
        // onlineService answers '200' and starts Unicorn.ServiceActivity as the next activity.
        page().startSDK("cs", "class://native.apk/com.evtalio.thirdlibrary.qiyu.QiYuProvider", "onlineService", "{}");
        assertTrue(answer("onSDKResult", "cs").contains("'200'"));
        assertEquals(Unicorn.ServiceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void openNotification(String audience, String userId) {
        // Without a page argument the notification points at common/error/error.htm.
        openNotification("common/error/error.htm", audience, userId);
    }

    private static void openNotification(String page, String audience, String userId) {
        Bundle extras = new Bundle();
        extras.putString(JPushInterface.EXTRA_MSG_ID, "m1");
        // The extra is a JSON object whose notification field is itself a JSON string, so the
        // inner quotes are escaped twice; the inner object carries strURI, lUserId, strTitle,
        // strAttachedData, nOpenMode 0 and Audience.
        extras.putString(JPushInterface.EXTRA_EXTRA, "{\"notification\":\"{\\\"strURI\\\":\\\"" + page + "\\\",\\\"lUserId\\\":\\\""
                + userId + "\\\",\\\"strTitle\\\":\\\"t\\\",\\\"strAttachedData\\\":\\\"\\\",\\\"nOpenMode\\\":0,\\\"Audience\\\":\\\"" + audience + "\\\"}\"}");
        // setPackage keeps the broadcast to the app's own receivers.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtras(extras)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    @Test
    public void openedNotificationOpensItsPageForItsAudience() throws Exception {
        activity = TestSupport.startToRootPage();
        // Logged in as user 10001; a notification for audience "one" and user 20002 must leave the
        // root page on top after 500 ms.
        UserInfoManager.setLoginState("1");
        ZiRuBaseActivity.clientEngine2.saveData("lUserId", "10001");
        openNotification("one", "20002");
        TestSupport.runFor(500);
        assertTrue(current().getUrl().endsWith("/data/index/index.htm"));
        // Audience "all" with an empty user id opens the notification's page; finishPageLoads runs
        // on each poll so the new page can finish loading.
        openNotification("all", "");
        waitFor(() -> {
            TestSupport.finishPageLoads(activity.getWindow().getDecorView());
            return current().getUrl().endsWith("/data/common/error/error.htm");
        });
        // The message id m1 is reported back as opened.
        assertTrue(JPushInterface.openedMessages.contains("m1"));
    }

    @Test
    public void notificationOpenedWhileTheAppIsClosedShowsAtTheNextStart() throws Exception {
        TestSupport.freshProcess();
        // With clientEngine2 cleared, the receiver is expected to rebroadcast DAFY_PUSH_ACTION to
        // the app's package, and the next start must land on the notification's page.
        com.bellevex.commonlibrary.CommonManager.clientEngine2 = null;
        openNotification("all", "");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String app = RuntimeEnvironment.getApplication().getPackageName();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
                com.evtalio.thirdlibrary.jpush.receiver.JpushMessageReceiver.DAFY_PUSH_ACTION.equals(i.getAction()) && app.equals(i.getPackage())));
        activity = TestSupport.startToPage(null, "/data/common/error/error.htm");
        // A saved notification for a page the package lacks goes on to the root page.
        TestSupport.freshProcess();
        com.bellevex.commonlibrary.CommonManager.clientEngine2 = null;
        // Same flow for a page the package lacks: the start ends on the root page instead.
        openNotification("common/none.htm", "all", "");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity = TestSupport.startToPage(null, "/data/index/index.htm");
    }

    @Test
    public void linksThatOpenNothingGoOnToTheRootPage() throws Exception {
        // Each link must end on the root page: type 1, a bare link with no parameters, loginstate
        // 1, a native form URI, and a path climbing out of the pages folder.
        for (String link : new String[]{"dafy://open?strURI=common/error/error.htm&strTitle=t&strAttachedData=&type=1&loginstate=0",
                "dafy://open", "dafy://open?strURI=common/error/error.htm&strTitle=t&strAttachedData=&type=0&loginstate=1",
                // Only pages of the package open from a link: no native form, no file outside the pages.
                "dafy://open?strURI=form://native.apk/com.bellevex.guide.GuideForm&strTitle=t&strAttachedData=&type=0&loginstate=0",
                "dafy://open?strURI=../secret.htm&strTitle=t&strAttachedData=&type=0&loginstate=0"}) {
            // secret.htm is written beside the pages folder before every link, so a refused
            // ../secret.htm cannot be put down to a missing file.
            Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "secret.htm").toPath(), new byte[]{1});
            activity = TestSupport.startToPage(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), "/data/index/index.htm");
        }
    }

    @Test
    public void deepLinkOnColdStartAndOnNewIntent() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dafy://open?strURI=common/error/error.htm&strTitle=t&strAttachedData=&type=0&loginstate=0"));
        activity = TestSupport.startToPage(link, "/data/common/error/error.htm");
        // onNewIntent is protected, so reflection delivers the second link to the running
        // activity, which must then show index/index.htm.
        java.lang.reflect.Method onNewIntent = MainActivity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("dafy://open?strURI=index/index.htm&strTitle=t&strAttachedData=&type=0&loginstate=0")));
        waitFor(() -> {
            TestSupport.finishPageLoads(activity.getWindow().getDecorView());
            return current().getUrl().endsWith("/data/index/index.htm");
        });
    }
}
