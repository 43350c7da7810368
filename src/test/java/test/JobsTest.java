/*
 * Runs the programs' entry points end to end against a local GatewayStub server and checks what
 * they print or return. setUp must run first: it creates the two PKCS12 key stores with keytool
 * when they are absent, starts the server and publishes its URLs in the login.url and cashier.url
 * system properties. printed captures System.out around a job, and most tests work by inspecting
 * that captured text. Signed results are checked with GatewayStub.verify, which also requires the
 * certificate subject to be CN= plus the merchant id.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Dictionary;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import com.sun.net.httpserver.HttpServer;

import stubs.GatewayStub;

public class JobsTest {
    static final String P12_DIR = "/Users/zhangsan/Documents/p12/";
    static final String P12 = P12_DIR + "MERCHANT_ID_1.p12";
    /**
     * keytool gets only -storepass, so the generated key shares this password, and RSASignUtil
     * passes the same password both to load the store and to getKey.
     */
    static final String PASSWORD = "CERT_PASSWORD";
    static HttpServer stub;

    /** Makes the stand-in merchant key stores when absent and points both URLs at the stand-in server. */
    @BeforeClass
    public static void setUp() throws Exception {
        // Each store gets the subject CN=<merchant>, which GatewayStub.verify compares with the
        // merchantId field. The second merchant is the one expected for the order search.
        for (String merchant : new String[] {"MERCHANT_ID_1", "MERCHANT_ID_2"}) {
            File p12 = new File(P12_DIR + merchant + ".p12");
            if (!p12.exists()) {
                p12.getParentFile().mkdirs();
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-keyalg", "RSA", "-alias", "merchant", "-dname", "CN=" + merchant, "-storetype", "PKCS12",
                        "-keystore", p12.getPath(), "-storepass", PASSWORD).inheritIO().start();
                // A nonzero keytool exit fails setUp here instead of surfacing later as a missing
                // key store.
                assertEquals(0, keytool.waitFor());
            }
        }
        // Port 0 asks the system for a free port, and the actual port is read back from the
        // server's address to build both URLs.
        stub = GatewayStub.start(0);
        String base = "http://127.0.0.1:" + stub.getAddress().getPort();
        System.setProperty("login.url", base + "/crmas/pms/login");
        System.setProperty("cashier.url", base + "/hipos/cashier");
    }

    @AfterClass
    public static void tearDown() {
        stub.stop(0);
    }

    /**
     * The previous System.out is restored in finally, so a job that throws still puts the stream
     * back, and its exception reaches the test. The buffer is read only after a normal return.
     */
    static String printed(ThrowingRunnable job) throws Throwable {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // UTF-8 is used both when writing and when reading the buffer, so the Chinese label in the
        // expected strings compares exactly.
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            job.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString("UTF-8");
    }

    @Test
    public void loginPostsFormBody() throws Throwable {
        String out = printed(() -> JavaRequest.main(new String[0]));
        assertEquals("username=13700000000&password=PASSWORD_PLACEHOLDER\nlogin ok: 13700000000\n", out);
    }

    @Test
    public void paymentSmsSendIsSignedInInsertionOrder() throws Throwable {
        String out = printed(() -> LiveLakalaH5HandlerTest.main(new String[0]));
        assertTrue(out, out.contains("\"statusCode\":200"));
        // The gateway's JSON reply appears inside the printed text with its quotes
        // backslash-escaped, so the needle matches that escaped form.
        assertTrue(out, out.contains("\\\"service\\\":\\\"PaymentSmsSend\\\""));
        assertTrue(out, out.contains("\\\"signValid\\\":true"));
    }

    @Test
    public void orderSearchIsSignedWithTheSecondMerchantsCertificate() throws Throwable {
        String out = printed(() -> new LiveLakalaH5HandlerTest().testQuery1());
        assertTrue(out, out.contains("\\\"service\\\":\\\"OrderSearch\\\""));
        assertTrue(out, out.contains("\\\"signValid\\\":true"));
    }

    @Test
    public void requestUtilMainSignsSampleMapInItsOrder() throws Throwable {
        String out = printed(() -> RequestUtil.main(new String[0]));
        // The keys appear in alphabetical order, and the values are printed unencoded.
        assertEquals("加密数据:\nanso=zhangsan&job=Programmer&name=Alice&test=abcdefg\n", out);
    }

    @Test
    public void nullAndEmptyValuesAreLeftOutOfSignedText() throws Throwable {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("orderId", "1");
        data.put("empty", "");
        data.put("none", null);
        Map<String, Dictionary<String, String>> result = new LinkedHashMap<>();
        // A lambda cannot assign a local variable, so the returned dictionary is carried out
        // through the map.
        String out = printed(() -> result.put("r", new RequestUtil().testPay(data, P12, PASSWORD)));
        assertEquals("加密数据:\norderId=1\n", out);
        // The null and empty values are dropped from the signed text but left in the caller's map,
        // which still has all three entries.
        assertEquals(3, data.size());
        Dictionary<String, String> signed = result.get("r");
        assertTrue(GatewayStub.verify("orderId=1", signed.get("merchantSign"), signed.get("merchantCert"), "MERCHANT_ID_1"));
    }

    @Test
    public void parseJSON2MapSignsEachArrayElementThenTheWhole() throws Throwable {
        Map<String, Dictionary<String, String>> result = new LinkedHashMap<>();
        String out = printed(() -> result.put("r", new RequestUtil().parseJSON2Map(
                "{\"orderId\":\"1\",\"items\":[{\"sku\":\"A\"},{\"sku\":\"B\"}]}", P12, PASSWORD)));
        // Splitting on the label yields, after whatever precedes the first label, one piece per
        // signed text in print order: first each array element, then the whole object.
        String[] texts = out.split("加密数据:\n");
        assertEquals("sku=A\n", texts[1]);
        assertEquals("sku=B\n", texts[2]);
        // Only the prefix is fixed. After orderId=1, the items value starts with an element whose
        // first key begins with "merchant".
        assertTrue(out, texts[3].startsWith("orderId=1&items=[{merchant"));
        Dictionary<String, String> signed = result.get("r");
        // trim removes the newline that follows the printed text, so the signature is checked
        // against the exact signed string.
        assertTrue(GatewayStub.verify(texts[3].trim(), signed.get("merchantSign"), signed.get("merchantCert"), "MERCHANT_ID_1"));
    }

    @Test
    public void wrongPasswordNamesTheKeyStore() {
        try {
            new RSASignUtil(P12, "wrong");
            // AssertionError is not an IllegalStateException, so it escapes the catch and fails
            // the test.
            throw new AssertionError("opened with a wrong password");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(P12));
        }
    }

    @Test
    public void lakalaTestSpeaks() throws Throwable {
        assertEquals("hellw\n", printed(() -> LakalaTest.main(new String[0])));
    }

    @Test
    public void testsPrintsLengthsAndSubstring() throws Throwable {
        String out = printed(() -> Tests.main(new String[0]));
        assertTrue(out, out.startsWith("newstr1.length():485\nsf.length():485\nnewStr1_substring:bnkPhone="));
        assertTrue(out, out.endsWith("version=1.0\n"));
    }

    @Test
    public void uuidIs32HexCharacters() {
        // Dashes or upper-case letters fail this pattern.
        assertTrue(UUIDGenerator.generateUUID().matches("[0-9a-f]{32}"));
    }
}
