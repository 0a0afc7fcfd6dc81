/*
 * Calls WebClientEngine's page-facing methods on the root page RootPageTest sets up, and reads
 * each answer from the last URL loaded into the root WebView. answer waits for a javascript: URL
 * to the named callback, then loads about:blank so the next wait cannot match the old script. The
 * tests cover transactions (a normal reply, maintenance, refusal, the response cache), HTTP with
 * cookies, uploads, stored and shared data, the contact picker, the image cache, the version check
 * and provider lookup. Cache rules are static and are cleared after every test.
 */
package com.evtalio.ziru.clientengine.webengine;

import static com.bradenia.dafy.c2c.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.bradenia.dafy.c2c.RootPageTest;
import com.bradenia.dafy.c2c.TestSupport;
import com.evtalio.ziru.ZiRuConstants;
import com.evtalio.ziru.clientengine.ZiRuBaseActivity;
import com.evtalio.ziru.manager.responsecache.ResponseCacheManager;
import com.evtalio.ziru.network.ServiceMaintenaceForm;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The page-facing jobs of WebClientEngine, called as the root page calls them. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends RootPageTest {

    @After
    public void noCacheRules() {
        // serviceRules is static, so without this a rule learned in one test could answer a
        // request in the next.
        ResponseCacheManager.serviceRules.clear();
    }

    /** Waits for the script the page is answered with. */
    private String answer(String callback) {
        String prefix = "javascript:" + ZiRuConstants.js_callbackName + "." + callback + "(";
        waitFor(() -> String.valueOf(shadowOf(root.getZrWebView()).getLastLoadedUrl()).startsWith(prefix));
        String script = shadowOf(root.getZrWebView()).getLastLoadedUrl();
        // Without this reset, two answers to the same callback in a row could not be told apart:
        // the second wait would succeed at once on the first script.
        root.getZrWebView().loadUrl("about:blank");
        return script;
    }

    private static String trans(String service, String trans, String fields) {
        // Builds a CDO request carrying the service and transaction names as STRF fields, followed
        // by any extra fields.
        return "<CDO><STRF N=\"strServiceName\" V=\"" + service + "\"/><STRF N=\"strTransName\" V=\"" + trans + "\"/>"
                + fields + "</CDO>";
    }

    @Test
    public void raiseTransAnswersWithTheServersReply() {
        // The answer holds the callback id and the server's lUserId; the server logs the call as
        // encrypted, and the login id must appear in no log line.
        page().raiseTrans("cb1", trans("UserService", "beforeLogin", "<STRF N=\"strLoginId\" V=\"13800000000\"/><STRF N=\"strNote\" V=\"it's\"/>"), "d");
        String script = answer("onTransResult");
        assertTrue(script, script.contains("'cb1'") && script.contains("<LF N=\"lUserId\" V=\"10001\"/>"));
        // Quotes in the text reach the page inside its string, escaped.
        assertTrue(script, script.contains("V=\"it\\'s\"") && !script.contains("it's"));
        assertTrue(server.received.contains("UserService.beforeLogin encrypted"));
        // The login id it carried is written to no log.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogs().stream().noneMatch(l -> String.valueOf(l.msg).contains("13800000000")));
    }

    @Test
    public void maintenanceOpensTheMaintenanceForm() {
        // With UserService under maintenance, the maintenance form takes the stack's only place,
        // so the list size is 1.
        server.settings.setProperty("maintenance", "UserService");
        page().raiseTrans("cb1", trans("UserService", "beforeLogin", ""), "d");
        waitFor(() -> ZiRuBaseActivity.clientEngine2.getZiRuFormViewManager().getCurrentForm() instanceof ServiceMaintenaceForm);
        assertEquals(1, ZiRuBaseActivity.clientEngine2.getZiRuFormViewManager().getListManager().size());
    }

    @Test
    public void transactionWithoutATransNameIsRefused() {
        // A request with no strTransName is refused in the page's answer.
        page().raiseTrans("cb0", "<CDO><STRF N=\"strServiceName\" V=\"UserService\"/></CDO>", "d");
        String script = answer("onTransResult");
        assertTrue(script, script.contains("'cb0'") && script.contains("请求参数不合法"));
    }

    @Test
    public void cachedTransactionIsAnsweredWithoutTheServer() {
        // The rule comes from the stand-in's config.json.
        String xml = trans("ScanCodeService", "decryptScanCode", "<STRF N=\"strEncode\" V=\"M0001\"/>");
        page().raiseTrans("cb1", xml, "d");
        String first = answer("onTransResult");
        // The cache key is the request XML with strPlatform set to ANDROID, which withPlatform
        // rebuilds; the second identical request must get the same answer while the server sees
        // ScanCodeService only once.
        waitFor(() -> ResponseCacheManager.getInstance(root.getZRActivity()).getCachedEntry(
                withPlatform(xml), 2) != null);
        page().raiseTrans("cb1", xml, "d");
        assertEquals(first, answer("onTransResult"));
        assertEquals(1, server.received.stream().filter(r -> r.startsWith("ScanCodeService")).count());
    }

    private static String withPlatform(String xml) {
        com.cdoframework.cdolib.data.cdo.CDO cdo = com.cdoframework.cdolib.data.cdo.CDO.fromXML(xml);
        cdo.setStringValue("strPlatform", "ANDROID");
        return cdo.toXML();
    }

    @Test
    public void httpGetAndPostCarryTheCookieJar() {
        // A cookie set by the page is sent with the GET, and the echo shows token=abc.
        page().setCookie("token", "abc");
        assertEquals("abc", page().getCookie("token"));
        page().raiseHttpGet("cb2", server.baseUrl() + "/echo?q=1", "x");
        String get = answer("onHttpResult");
        assertTrue(get, get.contains("200") && get.contains("q=1") && get.contains("token=abc"));
        page().raiseHttpPost("cb3", server.baseUrl() + "/echo", "json", "{\"a\":1}", "x");
        String post = answer("onHttpResult");
        assertTrue(post, post.contains("POST") && post.contains("{\\\\\"a\\\\\":1}"));
        // The answer escapes the echoed body: the apostrophe as \', % as \x25, and the newline as
        // \\n.
        page().raiseHttpPost("cb3", server.baseUrl() + "/echo", "json", "it's 100%\nend", "x");
        post = answer("onHttpResult");
        assertTrue(post, post.contains("it\\'s 100\\x25\\\\nend"));
    }

    @Test
    public void uploadOfAMissingFileIsAnsweredOnceAndSpoilsNoLaterRequest() throws Exception {
        // A missing file gets one answer with no uploads path and no second answer 500 ms later; a
        // real upload and a GET that follow must still work.
        page().raiseUploadPhoto("cb9", server.baseUrl() + "/upload", new File(activity.getFilesDir(), "none.jpg").getPath(), "");
        String script = answer("onUploadPhotoResult");
        assertFalse(script, script.contains("uploads"));
        TestSupport.runFor(500);
        assertFalse(String.valueOf(shadowOf(root.getZrWebView()).getLastLoadedUrl()).contains("onUploadPhotoResult"));
        File photo = new File(root.getZRActivity().getFilesDir(), "p.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        page().raiseUploadPhoto("cb4", server.baseUrl() + "/upload", photo.getPath(), "");
        script = answer("onUploadPhotoResult");
        // The stored path comes back with its slashes JSON-escaped as \/ and then escaped again
        // inside the script string.
        assertTrue(script, script.contains("\\\\/files\\\\/uploads\\\\/") && script.contains("p.jpg\""));
        page().raiseHttpGet("cb2", server.baseUrl() + "/echo?q=1", "x");
        script = answer("onHttpResult");
        assertTrue(script, script.contains("200") && script.contains("q=1"));
    }

    @Test
    public void storedAndSharedData() {
        page().saveData("k", "v");
        assertEquals("v", page().loadData("k"));
        // The saved value must not sit in plain form in the dafy_data preferences; a deleted key
        // loads as "".
        String stored = root.getZRActivity().getSharedPreferences("dafy_data", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(stored, stored.contains("=v"));
        page().deleteData("k");
        assertEquals("", page().loadData("k"));
        page().setSharedData("s", "1");
        assertEquals("1", page().getSharedData("s"));
        page().deleteSharedData("s");
        assertEquals("", page().getSharedData("s"));
    }

    @Test
    public void pickedContactAnswersItsNameAndThePickedNumber() {
        // The contacts as the picker answers them: the picked phone row of a contact with two numbers.
        TestSupport.Rows.columns = new String[]{"display_name", "data1", "has_phone_number", "contact_id"};
        // Queries whose last segment is "1" return only the picked row; any other query returns
        // both numbers, so the answer must carry "138 0000-0001" stripped to 13800000001, the name
        // with its apostrophe escaped, and every cursor must be closed.
        TestSupport.Rows.rows = uri -> "1".equals(uri.getLastPathSegment()) ? new Object[][]{{"李'四", "138 0000-0001", 1, "7"}}
                : new Object[][]{{"李'四", "138 0000-0001", 1, "7"}, {"李'四", "139 0000-0002", 1, "7"}};
        TestSupport.Rows.opened.clear();
        org.robolectric.Robolectric.setupContentProvider(TestSupport.Rows.class, android.provider.ContactsContract.AUTHORITY);
        page().raiseSelectContact("cb6", "1");
        android.app.Activity activity = root.getZRActivity();
        android.content.Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new android.content.Intent().setData(
                android.net.Uri.withAppendedPath(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        assertEquals("javascript:" + ZiRuConstants.js_callbackName + ".onSelectContactResult('cb6','李\\'四','13800000001','1')",
                answer("onSelectContactResult"));
        assertTrue(TestSupport.Rows.opened.stream().allMatch(android.database.Cursor::isClosed));
    }

    @Test
    public void pageImagesAreCachedAfterTheFirstLoad() {
        android.webkit.WebViewClient client = shadowOf(root.getZrWebView()).getWebViewClient();
        String url = server.baseUrl() + "/files/sgp.jpg";
        // The first request is not intercepted and starts caching; once cached, the same URL is
        // served as image/jpeg.
        assertEquals(null, client.shouldInterceptRequest(root.getZrWebView(), url));
        waitFor(() -> com.evtalio.ziru.clientengine.enginemanager.cache.ResourceCacheManager.getInstance(activity).hasCache(url));
        assertEquals("image/jpeg", client.shouldInterceptRequest(root.getZrWebView(), url).getMimeType());
    }

    @Test
    public void inAppVersionCheckFindsTheAppCurrent() {
        page().startSDK("cv", "class://native.apk/com.bellevex.dafy.splash.upgrade.CheckVersionProvider", "checkversion", "{}");
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sdkCallsFindTheirProviders() throws Exception {
        // getSafeMessage answers synchronously with catchInfo; an unknown apk's provider gets a
        // toast; getSystemData is a JSON array of 3 entries.
        String safe = page().startSynSDK("class://native.apk/com.bradenia.dafy.c2c.clientengine.ClientEngineMethods", "getSafeMessage", "");
        assertTrue(safe, safe.contains("catchInfo"));
        page().startSDK("cb5", "class://other.apk/com.x.Y", "m", "{}");
        assertEquals("插件未找到", ShadowToast.getTextOfLatestToast());
        JSONArray system = new JSONArray(page().getSystemData());
        assertEquals(3, system.length());
    }
}
