package com.evtalio.ziru.network;

import static com.bradenia.dafy.c2c.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import c2cstub.StubServer;

import com.bellevex.dafy.splash.utils.DESCryptUtil;
import com.bradenia.dafy.c2c.TestSupport;
import com.cdoframework.cdolib.data.cdo.CDO;
import com.evtalio.ziru.ZiRuConstants;
import com.evtalio.ziru.network.client.RequestSender;
import com.evtalio.ziru.network.client.ServiceClient;
import com.evtalio.ziru.network.client.okhttpclient.cookie.InMemoryCookieJar;
import com.evtalio.ziru.utils.encrypt.Md5Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own clients against the stand-in server: transactions, downloads, uploads. */
@RunWith(RobolectricTestRunner.class)
public class ServerProtocolTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        ZiRuConstants.serviceUrl = server.serviceUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private CDO transact(ServiceClient client, String service, String trans, CDO request) {
        request.setStringValue("strServiceName", service);
        request.setStringValue("strTransName", trans);
        AtomicReference<String> result = new AtomicReference<>();
        client.sendTransaction(result::set, request, this);
        waitFor(() -> result.get() != null);
        return CDO.fromXML(result.get());
    }

    @Test
    public void transactionsTurnEncryptedOnceTheKeysAreHeld() {
        ServiceClient client = new ServiceClient(app, new InMemoryCookieJar());
        CDO version = transact(client, "AppUpVersionService", "getAppUpVersion", new CDO());
        assertEquals(0, version.getCDOValue("cdoReturn").getIntegerValue("nCode"));
        CDO response = version.getCDOValue("cdoResponse");
        ZiRuConstants.ENCRYPT_KEY = DESCryptUtil.decrypt(response.getStringValue("secret_Key"), "DES_KEY_PLACEHOLDER");
        ZiRuConstants.ENCRYPT_KEY1 = DESCryptUtil.decrypt(response.getStringValue("secret1_Key"), "DES_KEY_PLACEHOLDER");

        CDO login = new CDO();
        login.setStringValue("strLoginId", "13800000000");
        CDO reply = transact(client, "UserService", "beforeLogin", login);

        assertEquals(0, reply.getCDOValue("cdoReturn").getIntegerValue("nCode"));
        assertEquals(10001L, reply.getCDOValue("cdoResponse").getLongValue("lUserId"));
        assertEquals("UserService.beforeLogin encrypted", server.received.get(server.received.size() - 1));
        CDO unknown = transact(client, "NoSuchService", "nothing", new CDO());
        assertTrue(unknown.getCDOValue("cdoReturn").getStringValue("strText").contains("NoSuchService.nothing"));
    }

    @Test
    public void downloadsTheAnnouncedWebPackage() throws Exception {
        ServiceClient client = new ServiceClient(app, new InMemoryCookieJar());
        CDO version = transact(client, "AppUpVersionService", "getAppUpVersion", new CDO())
                .getCDOValue("cdoResponse").getCDOValue("cdoVersion");
        JSONObject web = new JSONArray(version.getStringValue("strHVersionInfo")).getJSONObject(0);
        File dest = new File(app.getFilesDir(), "web.zip");
        AtomicReference<Integer> code = new AtomicReference<>();
        new RequestSender(app, new InMemoryCookieJar()).uploadFile(web.getString("strHTMLURL"), dest.getPath(), (c, r) -> code.set(c));
        waitFor(() -> code.get() != null);

        assertEquals(200, (int) code.get());
        assertEquals(web.getString("strMD5"), Md5Utils.getFileMD5String(dest));
        assertEquals(web.getInt("nHFileSize"), dest.length());
    }

    @Test
    public void uploadedFileIsServedBackAtTheAnsweredUrl() throws Exception {
        File photo = new File(app.getFilesDir(), "photo.jpg");
        byte[] bytes = "not really a jpeg".getBytes("UTF-8");
        Files.write(photo.toPath(), bytes);
        RequestSender sender = new RequestSender(app, new InMemoryCookieJar());
        AtomicReference<String> answer = new AtomicReference<>();
        sender.sendFile((c, r) -> answer.set(c + " " + r), server.baseUrl() + "/upload", photo);
        waitFor(() -> answer.get() != null);
        assertTrue(answer.get(), answer.get().startsWith("200 "));

        File back = new File(app.getFilesDir(), "back.jpg");
        AtomicReference<Integer> code = new AtomicReference<>();
        sender.uploadFile(new JSONObject(answer.get().substring(4)).getString("url"), back.getPath(), (c, r) -> code.set(c));
        waitFor(() -> code.get() != null);
        assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));
    }
}
