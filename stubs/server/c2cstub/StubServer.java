/*
 * Stand-in for the app's own server, which can't be had here: a small HTTP server on 127.0.0.1
 * that speaks the app's protocol and does the work from each request.
 *
 * - POST .../handleTrans.cdo: the form field $$CDORequest$$ holds a CDO transaction (encrypted
 *   with the transport keys once the app holds them); the reply is CDO XML with cdoReturn
 *   {nCode, strText, strInfo} and cdoResponse, encrypted when the request was.
 * - GET /files/<name>: the web package (zipped from the site's web/ folder), the APK, the splash
 *   image and uploaded files.
 * - POST /upload (multipart): stores the file parts, answers {"url": where the first is served,
 *   "nCode": 0, "strMsg"}.
 * - POST /ocr/parse_bankcard_ocr_result and /hackness/liveness_hack_detect: the LinkFace cloud.
 * - Anything else (tracking posts, pages' own GET/POST): recorded and answered 200 with a JSON
 *   echo of what came in.
 *
 * Settings (system properties "stub.<key>" for the standalone start, or the Properties given):
 * port, site, web.name, web.version, apk.version, apk.forced, image.version, image.link,
 * users (loginId:password,...), maintenance (services, or service.trans, answered with 555).
 */
package c2cstub;

import com.cdoframework.cdolib.data.cdo.CDO;
import com.evtalio.ziru.utils.encrypt.Encryptor;
import com.evtalio.ziru.utils.encrypt.Md5Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {

    /** Transport keys handed to the app; one pair per JVM, so a restarted server keeps them. */
    static final String KEY = randomKey();
    static final String KEY1 = randomKey();
    /** The key the app's DESCryptUtil decrypts the transport keys with. */
    static final String DES_KEY = "DES_KEY_PLACEHOLDER";
    /** Wrong gesture passwords allowed before the gesture password locks. */
    static final int MAX_FAILURES = 4;

    public final Properties settings;
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    public final Map<Long, User> users = new ConcurrentHashMap<>();
    final Map<String, JSONObject> merchants = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final File uploads;

    public static class User {
        long id;
        String loginId;
        String passwordMd5;
        public String gestureMd5;
        public int failures;
        String token = "";
    }

    public StubServer(Properties settings) throws Exception {
        this.settings = settings;
        uploads = Files.createTempDirectory("c2c-uploads").toFile();
        long id = 10001;
        for (String entry : setting("users", "13800000000:abc123").split(",")) {
            String[] parts = entry.trim().split(":");
            if (parts.length == 2) {
                User user = new User();
                user.id = id++;
                user.loginId = parts[0];
                user.passwordMd5 = Md5Utils.encode(parts[1]);
                users.put(user.id, user);
            }
        }
        File merchantFile = new File(site(), "merchants.json");
        if (merchantFile.isFile()) {
            JSONArray list = new JSONArray(read(merchantFile));
            for (int i = 0; i < list.length(); i++) {
                merchants.put(list.getJSONObject(i).getString("strEncode"), list.getJSONObject(i));
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(setting("port", "0"))), 0);
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
    }

    public static void main(String[] args) throws Exception {
        Properties p = new Properties();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("stub.")) {
                p.setProperty(name.substring(5), System.getProperty(name));
            }
        }
        if (!p.containsKey("port")) {
            p.setProperty("port", "8765");
        }
        StubServer server = new StubServer(p);
        System.out.println("stub server at " + server.baseUrl() + " (transactions: " + server.serviceUrl() + ")");
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String serviceUrl() {
        return baseUrl() + "/handleTrans.cdo";
    }

    public void stop() {
        http.stop(0);
    }

    String setting(String key, String def) {
        return settings.getProperty(key, def);
    }

    File site() {
        return new File(setting("site", "stubs/server/site"));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.endsWith("handleTrans.cdo") && "POST".equals(ex.getRequestMethod())) {
                transaction(ex, new String(body, StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") && "GET".equals(ex.getRequestMethod())) {
                byte[] file = file(path.substring("/files/".length()));
                received.add("GET " + path + (file == null ? " 404" : ""));
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
            } else if (path.startsWith("/upload")) {
                upload(ex, body);
            } else if (path.startsWith("/ocr/") || path.startsWith("/hackness/")) {
                linkface(ex, path, body);
            } else {
                received.add(ex.getRequestMethod() + " " + ex.getRequestURI());
                JSONObject echo = new JSONObject();
                echo.put("method", ex.getRequestMethod());
                echo.put("path", path);
                echo.put("query", ex.getRequestURI().getRawQuery());
                echo.put("body", new String(body, StandardCharsets.UTF_8));
                echo.put("cookie", ex.getRequestHeaders().getFirst("Cookie"));
                send(ex, 200, echo.toString().getBytes(StandardCharsets.UTF_8), "application/json");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    // ---- transactions ----

    private void transaction(HttpExchange ex, String form) throws Exception {
        String payload = null;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && "$$CDORequest$$".equals(URLDecoder.decode(pair.substring(0, eq), "UTF-8"))) {
                payload = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        if (payload == null) {
            send(ex, 400, "no $$CDORequest$$".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        boolean encrypted = !payload.trim().startsWith("<");
        Encryptor encryptor = new Encryptor(KEY, KEY1);
        CDO request = CDO.fromXML(encrypted ? encryptor.decrypt(payload) : payload);
        String service = request.getStringValue("strServiceName");
        String trans = request.getStringValue("strTransName");
        List<String> maintenance = Arrays.asList(setting("maintenance", "").split(","));
        if (maintenance.contains(service) || maintenance.contains(service + "." + trans)) {
            send(ex, 555, new byte[0], "text/plain");
        } else {
            String xml = dispatch(service + "." + trans, request).toXML();
            send(ex, 200, (encrypted ? encryptor.encrypt(xml) : xml).getBytes(StandardCharsets.UTF_8), "text/xml");
        }
        // Recorded once answered, so whoever reads it knows the reply has gone out.
        received.add(service + "." + trans + (encrypted ? " encrypted" : ""));
    }

    static CDO reply(int code, String text, CDO response) {
        CDO ret = new CDO();
        ret.setIntegerValue("nCode", code);
        ret.setStringValue("strText", text);
        ret.setStringValue("strInfo", code == 0 ? "success" : "failure");
        CDO out = new CDO();
        out.setCDOValue("cdoReturn", ret);
        out.setCDOValue("cdoResponse", response == null ? new CDO() : response);
        return out;
    }

    CDO dispatch(String name, CDO req) throws Exception {
        switch (name) {
            case "AppUpVersionService.getAppUpVersion": return upVersion();
            case "AppConfigService.getConfigList": return configList();
            case "UserService.beforeLogin": return beforeLogin(req);
            case "UserService.APPLogin": return appLogin(req);
            case "UserService.queryIsLoginPwd": return checkLoginPassword(req);
            case "UserLoginService.getUserLoginInfo": return userLoginInfo(req);
            case "UserLoginService.verifyUserLoginPwd": return verifyGesture(req);
            case "UserLoginService.updateUserLoginPwd": return updateGesture(req);
            case "UserLoginService.closeUserLoginPwd": return closeGesture(req);
            case "ScanCodeService.decryptScanCode": return scanCode(req);
            default: return reply(-1, "未知服务 " + name, null);
        }
    }

    private CDO upVersion() throws Exception {
        String webName = setting("web.name", "assets");
        String webVersion = setting("web.version", "2");
        byte[] zip = webPackage();
        JSONObject web = new JSONObject();
        web.put("strHVersionName", webName);
        web.put("strHVersionCode", webVersion);
        web.put("strHTMLURL", baseUrl() + "/files/" + webName + "-" + webVersion + ".zip");
        web.put("nHFileSize", zip.length);
        web.put("strMD5", md5(zip));
        web.put("nUpgradingModel", 0);
        web.put("strHupdateContent", "");
        web.put("lModifyTime", String.valueOf(new File(site(), "web").lastModified()));
        byte[] apk = file("c2c.apk");
        CDO version = new CDO();
        version.setStringValue("strFVersionCode", setting("apk.version", "1"));
        version.setStringValue("strFUpgradeMode", "true".equals(setting("apk.forced", "false")) ? "0" : "1");
        version.setStringValue("strFupdateContent", "新版本#修复问题");
        version.setStringValue("strFrameworkURL", baseUrl() + "/files/c2c.apk");
        version.setStringValue("nFFileSize", String.valueOf(apk == null ? 0 : apk.length));
        version.setIntegerValue("nCheckFrameMD5", 1);
        version.setStringValue("strFrameMD5", apk == null ? "" : md5(apk));
        version.setIntegerValue("nCheckMD5", 1);
        version.setStringValue("strHVersionInfo", new JSONArray().put(web).toString());
        version.setStringValue("strImageVersionCode", setting("image.version", "1"));
        version.setStringValue("strImageURL", baseUrl() + "/files/sgp.jpg");
        version.setStringValue("strLinkUrl", setting("image.link", ""));
        CDO response = new CDO();
        response.setCDOValue("cdoVersion", version);
        response.setStringValue("secret_Key", desEncrypt(KEY));
        response.setStringValue("secret1_Key", desEncrypt(KEY1));
        return reply(0, "", response);
    }

    private CDO configList() throws Exception {
        File domain = new File(site(), "domain.json");
        CDO response = new CDO();
        response.setStringValue("domain", domain.isFile() ? new JSONObject(read(domain)).toString() : "{}");
        return reply(0, "", response);
    }

    User byLoginId(String loginId) {
        for (User user : users.values()) {
            if (user.loginId.equals(loginId)) {
                return user;
            }
        }
        return null;
    }

    User byId(CDO req) {
        return req.exists("lUserId") ? users.get(req.getLongValue("lUserId")) : null;
    }

    private CDO beforeLogin(CDO req) {
        User user = byLoginId(req.getStringValue("strLoginId"));
        if (user == null) {
            return reply(-1, "用户不存在", null);
        }
        CDO response = new CDO();
        response.setLongValue("lUserId", user.id);
        response.setStringValue("bIsLoginPwd", "1");
        return reply(0, "", response);
    }

    private CDO appLogin(CDO req) {
        User user = byLoginId(req.getStringValue("strLoginId"));
        String password = req.getStringValue("strPassword");
        String token = req.getStringValue("strLoginToken");
        if (user == null) {
            return reply(-1, "用户不存在", null);
        }
        boolean byToken = token != null && !token.isEmpty() && token.equals(user.token);
        boolean byPassword = password != null && !password.isEmpty()
                && (user.passwordMd5.equals(password) || user.passwordMd5.equals(Md5Utils.encode(password)));
        if (!byToken && !byPassword && !user.token.isEmpty()) {
            return reply(-3, "登录已失效，请重新登录", null);
        }
        user.token = Md5Utils.encode(user.loginId + System.nanoTime());
        CDO cdoUser = new CDO();
        cdoUser.setLongValue("lId", user.id);
        cdoUser.setLongValue("lOldCustomerId", 0L);
        cdoUser.setStringValue("strLoginId", user.loginId);
        cdoUser.setStringValue("nProtocolState", "1");
        cdoUser.setStringValue("strName", user.loginId);
        cdoUser.setStringValue("strMobile", user.loginId);
        cdoUser.setStringValue("bIsSalesman", "0");
        cdoUser.setStringValue("nIsEmployee", "0");
        cdoUser.setStringValue("bIsConStore", "0");
        cdoUser.setStringValue("nIdentityState", "0");
        CDO response = new CDO();
        response.setStringValue("strLoginToken", user.token);
        response.setCDOValue("cdoUser", cdoUser);
        return reply(0, "", response);
    }

    private CDO checkLoginPassword(CDO req) {
        User user = byId(req);
        if (user == null) {
            return reply(-1, "用户不存在", null);
        }
        return user.passwordMd5.equals(req.getStringValue("strPassword")) ? reply(0, "", null) : reply(-1, "登录密码错误", null);
    }

    private CDO userLoginInfo(CDO req) {
        User user = byId(req);
        if (user == null) {
            return reply(-1, "用户不存在", null);
        }
        CDO info = new CDO();
        info.setLongValue("lUserId", user.id);
        info.setIntegerValue("nGesturePasswordType", user.gestureMd5 == null ? 0 : 1);
        info.setIntegerValue("nErrorCount", user.failures);
        CDO response = new CDO();
        response.setCDOValue("cdoUserLogin", info);
        return reply(0, "", response);
    }

    private CDO verifyGesture(CDO req) {
        User user = byId(req);
        if (user == null || user.gestureMd5 == null) {
            return reply(-1, "未设置手势密码", null);
        }
        if (user.failures >= MAX_FAILURES) {
            return reply(-4, "手势密码已锁定", null);
        }
        if (user.gestureMd5.equals(req.getStringValue("strPassword"))) {
            user.failures = 0;
            return reply(0, "", null);
        }
        user.failures++;
        return reply(-2, String.valueOf(user.failures), null);
    }

    private CDO updateGesture(CDO req) {
        User user = byId(req);
        if (user == null) {
            return reply(-1, "用户不存在", null);
        }
        user.gestureMd5 = req.getStringValue("strPassword");
        user.failures = 0;
        return reply(0, "", null);
    }

    private CDO closeGesture(CDO req) {
        User user = byId(req);
        if (user == null) {
            return reply(-1, "用户不存在", null);
        }
        user.gestureMd5 = null;
        user.failures = 0;
        return reply(0, "", null);
    }

    private CDO scanCode(CDO req) throws Exception {
        JSONObject merchant = merchants.get(String.valueOf(req.getStringValue("strEncode")));
        if (merchant == null) {
            return reply(-1, "无效的二维码", null);
        }
        CDO cdoMerchant = new CDO();
        cdoMerchant.setIntegerValue("lId", merchant.getInt("lId"));
        for (String key : new String[]{"strName", "nIsFinancing", "strMerchantSn"}) {
            cdoMerchant.setStringValue(key, merchant.getString(key));
        }
        CDO response = new CDO();
        response.setCDOValue("cdoMerchant", cdoMerchant);
        for (String key : new String[]{"installmentMinMoney", "installmentMaxMoney", "minMoney", "maxMoney"}) {
            response.setStringValue(key, merchant.getString(key));
        }
        return reply(0, "", response);
    }

    // ---- files ----

    /** The bytes served at /files/name: the web package, an upload or a file of the site. */
    byte[] file(String name) throws Exception {
        if (name.equals(setting("web.name", "assets") + "-" + setting("web.version", "2") + ".zip")) {
            return webPackage();
        }
        File f = name.startsWith("uploads/") ? new File(uploads, name.substring(8)) : new File(site(), name);
        if (name.contains("..") || !f.isFile()) {
            return null;
        }
        return Files.readAllBytes(f.toPath());
    }

    /** The site's web/ folder as a zip, its config.json pointing the app at this server. */
    byte[] webPackage() throws Exception {
        File root = new File(site(), "web");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, root, "");
        }
        return bytes.toByteArray();
    }

    private void addToZip(ZipOutputStream zip, File dir, String prefix) throws Exception {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                addToZip(zip, child, prefix + child.getName() + "/");
                continue;
            }
            byte[] data = Files.readAllBytes(child.toPath());
            if ((prefix + child.getName()).equals("config.json")) {
                data = new JSONObject(new String(data, StandardCharsets.UTF_8)).put("serviceUrl", serviceUrl())
                        .toString(2).getBytes(StandardCharsets.UTF_8);
            }
            ZipEntry entry = new ZipEntry(prefix + child.getName());
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(data);
            zip.closeEntry();
        }
    }

    /** The parts of a multipart body: name, file name (null for a plain field) and bytes. */
    static List<Object[]> parts(HttpExchange ex, byte[] body) {
        List<Object[]> parts = new ArrayList<>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headerStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headerStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            int fileAt = headers.indexOf("filename=\"");
            parts.add(new Object[]{headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6)),
                    fileAt < 0 ? null : headers.substring(fileAt + 10, headers.indexOf('"', fileAt + 10)),
                    Arrays.copyOfRange(body, headerEnd + 4, next - 2)});
            start = next;
        }
        return parts;
    }

    private void upload(HttpExchange ex, byte[] body) throws Exception {
        List<String> urls = new ArrayList<>();
        for (Object[] part : parts(ex, body)) {
            if (part[1] != null) {
                String stored = System.nanoTime() + "_" + new File((String) part[1]).getName();
                Files.write(new File(uploads, stored).toPath(), (byte[]) part[2]);
                urls.add(baseUrl() + "/files/uploads/" + stored);
            }
        }
        received.add("upload " + urls);
        if (urls.isEmpty()) {
            send(ex, 400, "no file".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        send(ex, 200, new JSONObject().put("url", urls.get(0)).put("nCode", 0).put("strMsg", "上传成功").toString()
                .getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /**
     * The LinkFace cloud's two services: the parse of a bank card scan (its number looked up in
     * the recognition stand-in's table of issuers) and the liveness check of the recorded actions.
     */
    private void linkface(HttpExchange ex, String path, byte[] body) throws Exception {
        byte[] data = null;
        for (Object[] part : parts(ex, body)) {
            if (part[1] != null) {
                data = (byte[]) part[2];
            }
        }
        received.add("linkface " + path);
        JSONObject answer = new JSONObject();
        if (data == null) {
            send(ex, 400, "{\"status\":\"MISSING_DATA\"}".getBytes(StandardCharsets.UTF_8), "application/json");
            return;
        }
        if (path.endsWith("parse_bankcard_ocr_result")) {
            String number = new JSONObject(new String(data, StandardCharsets.UTF_8)).optString("number").replace(" ", "");
            String[] info = new com.kernal.bankcard.BankCardRecogUtils(null).getBankInfo("", number);
            answer.put("status", "OK").put("num", new JSONObject().put("valid", 1).put("digit_count", number.length())
                    .put("digit_content", number)).put("bank_name", info[0]).put("card_name", info[1])
                    .put("bank_id", info[2]).put("card_type", info[3]);
        } else {
            JSONObject recorded = new JSONObject(new String(data, StandardCharsets.UTF_8));
            answer.put("status", "OK").put("passed", recorded.optJSONArray("actions") != null
                    && recorded.getJSONArray("actions").length() > 0).put("score", 0.98);
        }
        send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    // ---- helpers ----

    static String randomKey() {
        byte[] b = new byte[12];
        new SecureRandom().nextBytes(b);
        return Base64.getEncoder().encodeToString(b);
    }

    /** DES/ECB/PKCS5 with the first eight bytes of DES_KEY, as Base64: what DESCryptUtil reads. */
    static String desEncrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
