package test;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.Map;

/**
 * Signs request strings with the merchant's private key, read with its certificate from a
 * PKCS12 key store.
 */
public class RSASignUtil {
    private PrivateKey privateKey;
    private Certificate cert;

    public RSASignUtil(String p12Path, String password) {
        try (InputStream in = new FileInputStream(p12Path)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password.toCharArray());
            // Only the first alias is read, so a store with several entries signs with whichever
            // one it lists first. An empty store makes nextElement throw NoSuchElementException,
            // which this catch does not cover.
            String alias = keyStore.aliases().nextElement();
            // The store password also opens the key entry.
            privateKey = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
            cert = keyStore.getCertificate(alias);
        } catch (IOException | GeneralSecurityException e) {
            // The message carries the path; wrongPasswordNamesTheKeyStore checks for it.
            throw new IllegalStateException("cannot open key store " + p12Path + ": " + e.getMessage(), e);
        }
    }

    /**
     * key=value pairs joined by "&", in the map's own iteration order.
     */
    public static String convertMap2String(Map<?, ?> map) {
        StringBuilder sf = new StringBuilder();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Nothing is escaped, so "&" or "=" inside a value shows up as is, and a null value
            // shows as "null". For example, {a=1, b=x} gives "a=1&b=x".
            sf.append(sf.length() == 0 ? "" : "&").append(entry.getKey()).append("=").append(entry.getValue());
        }
        return sf.toString();
    }

    /**
     * SHA256withRSA signature of the text's bytes in the given charset, Base64 encoded.
     */
    public String sign(String text, String charset) throws UnsupportedEncodingException {
        // The verifier must hash the same bytes, so both sides must use the same charset.
        byte[] data = text.getBytes(charset);
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(privateKey);
            signature.update(data);
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The merchant certificate, Base64 of its encoded form.
     */
    public String getCertInfo() {
        try {
            return Base64.getEncoder().encodeToString(cert.getEncoded());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
