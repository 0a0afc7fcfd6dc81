/*
 * Robolectric tests that each build one network piece directly (a DomainRouter, a ServiceClient
 * with an in-memory cookie jar, an Encryptor, the ResponseCacheManager, RequestUtils) and assert
 * on its output. Requests are minimal CDO objects built by request(). The backup test talks to a
 * stub server and waits for the asynchronous reply with waitFor. That test changes static state
 * (ZiRuConstants.serviceUrl and the ServiceRetryHelper data), so it clears the retry data before
 * and after use.
 */
package com.evtalio.ziru.network;

import static com.bradenia.dafy.c2c.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import c2cstub.StubServer;

import com.bradenia.dafy.c2c.TestSupport;
import com.cdoframework.cdolib.data.cdo.CDO;
import com.evtalio.ziru.ZiRuConstants;
import com.evtalio.ziru.manager.cache.bean.CacheEntry;
import com.evtalio.ziru.manager.responsecache.ResponseCacheManager;
import com.evtalio.ziru.network.client.RequestUtils;
import com.evtalio.ziru.network.client.ServiceClient;
import com.evtalio.ziru.network.client.okhttpclient.cookie.InMemoryCookieJar;
import com.evtalio.ziru.network.domainretry.ServiceRetryHelper;
import com.evtalio.ziru.network.routing.DomainRouter;
import com.evtalio.ziru.utils.encrypt.Encryptor;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the transaction path rests on: routing, backup URLs, encryption, cache, checks. */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {

    @org.junit.Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
    }

    /**
     * Sets only strServiceName and strTransName, the two values the router and RequestUtils read;
     * passing an empty trans name is how the last test triggers the name check.
     */
    private static CDO request(String service, String trans) {
        CDO cdo = new CDO();
        cdo.setStringValue("strServiceName", service);
        cdo.setStringValue("strTransName", trans);
        return cdo;
    }

    @Test
    public void routingPinsUsersThenRangesThenTheDefault() {
        DomainRouter router = new DomainRouter();
        // Svc goes to d.example by default, and to r.example for a user ID listed in its array
        // (123) or lying in its range (1000-1999); the Svc.special pair has its own entry pointing
        // at t.example.
        router.updateConfig("{\"serviceKeys\":[{\"serviceKey\":[\"Svc\"],\"serviceValue\":{\"default\":\"d.example\","
                + "\"r.example\":{\"array\":[\"123\"],\"range\":[\"1000-1999\"]}}}],"
                + "\"serviceTransKeys\":[{\"serviceTransKey\":[\"Svc.special\"],\"serviceTransValue\":{\"default\":\"t.example\"}}]}");
        String url = "http://a.example/handleTrans.cdo";
        // With no user ID set, Svc gets its default host; only the host is replaced, and the path
        // stays.
        assertEquals("http://d.example/handleTrans.cdo", router.rewriteUrl(request("Svc", "x"), url));
        router.setUserId("1500");
        // 1500 lies in 1000-1999, so the range entry applies, and asking again gives the same
        // host.
        assertEquals("http://r.example/handleTrans.cdo", router.rewriteUrl(request("Svc", "x"), url));
        assertEquals("http://r.example/handleTrans.cdo", router.rewriteUrl(request("Svc", "x"), url));
        router.setUserId("123");
        // 123 is outside the range but matches the explicit array, which also selects r.example.
        assertEquals("http://r.example/handleTrans.cdo", router.rewriteUrl(request("Svc", "x"), url));
        router.setUserId("2500");
        // 2500 matches neither the array nor the range, so routing falls back to the service
        // default.
        assertEquals("http://d.example/handleTrans.cdo", router.rewriteUrl(request("Svc", "x"), url));
        // The service-plus-trans key wins over the Svc default even for user 2500.
        assertEquals("http://t.example/handleTrans.cdo", router.rewriteUrl(request("Svc", "special"), url));
        // A service with no entry keeps the URL unchanged.
        assertEquals(url, router.rewriteUrl(request("Other", "x"), url));
    }

    @Test
    public void refusedPrimaryUrlSwitchesToTheBackup() throws Exception {
        StubServer server = TestSupport.startServer();
        int dead;
        // Binding port 0 picks a free port; the socket closes at the end of the try, so nothing
        // listens there and connections to the primary URL are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            dead = socket.getLocalPort();
        }
        String primary = "http://127.0.0.1:" + dead + "/handleTrans.cdo";
        ServiceRetryHelper.clearRetryData();
        // The primary URL maps to a list of candidates, itself first and then the stub server, so
        // the client must move on to the second after the refusal.
        ServiceRetryHelper.initServerRetryData(new JSONObject().put(primary,
                new org.json.JSONArray().put(primary).put(server.serviceUrl())));
        ZiRuConstants.serviceUrl = primary;
        AtomicReference<String> result = new AtomicReference<>();
        CDO cdo = request("UserService", "beforeLogin");
        cdo.setStringValue("strLoginId", "13800000000");
        // The reply comes back through the callback, so the test polls the AtomicReference until
        // it is set.
        new ServiceClient(RuntimeEnvironment.getApplication(), new InMemoryCookieJar()).sendTransaction(result::set, cdo, this);
        waitFor(() -> result.get() != null);
        // Cleanup runs before the assertions, so a failing assertion leaves no server running and
        // no backup mapping behind.
        server.stop();
        ServiceRetryHelper.clearRetryData();
        // nCode 0 in cdoReturn marks success, and the server's log shows that the backup, not the
        // dead primary, handled the transaction.
        assertEquals(0, CDO.fromXML(result.get()).getCDOValue("cdoReturn").getIntegerValue("nCode"));
        assertTrue(server.received.contains("UserService.beforeLogin"));
    }

    @Test
    public void encryptionRoundTripsAndIsStable() {
        Encryptor encryptor = new Encryptor("k1", "k2");
        String secret = encryptor.encrypt("<CDO>中文</CDO>");
        // The same input and keys give the same ciphertext, so no random per-call value enters the
        // encryption.
        assertEquals(secret, encryptor.encrypt("<CDO>中文</CDO>"));
        assertEquals("<CDO>中文</CDO>", encryptor.decrypt(secret));
        // Changing only the second key changes the output, so both keys take part.
        assertNotEquals(secret, new Encryptor("k1", "other").encrypt("<CDO>中文</CDO>"));
    }

    @Test
    public void cachedResponsesExpireAfterTheirLife() throws Exception {
        ResponseCacheManager cache = ResponseCacheManager.getInstance(RuntimeEnvironment.getApplication());
        // Lives are in milliseconds: an entry with a life of 1 is expired after the 5 ms sleep,
        // while one with a life of 60000 is not.
        for (String life : new String[]{"60000", "1"}) {
            CacheEntry entry = new CacheEntry();
            // Entries are stored under the MD5 of the request text, yet the lookups below pass the
            // plain "req…" strings, so getCachedEntry must hash its key the same way.
            entry.setReqKey(com.evtalio.ziru.utils.encrypt.Md5Utils.encode("req" + life));
            // The start time is 1 ms in the past; after the sleep the 1 ms entry is about 6 ms
            // old, past its life.
            entry.setStartTime(String.valueOf(System.currentTimeMillis() - 1));
            entry.setLife(life);
            entry.setResponse("resp");
            // The 2 passed here is also passed to getCachedEntry below, and the two must match for
            // the lookup to find the entry.
            cache.saveEntry(entry, 2);
        }
        Thread.sleep(5);
        assertNotNull(cache.getCachedEntry("req60000", 2));
        assertNull(cache.getCachedEntry("req1", 2));
    }

    @Test
    public void aTransactionNeedsItsServiceAndTransName() {
        try {
            // The trans name is empty rather than null, yet the message says null, so an empty
            // name counts as missing.
            RequestUtils.getServiceNames("http://a.example/", request("Svc", ""));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("strTransName must not be null", e.getMessage());
        }
    }
}
