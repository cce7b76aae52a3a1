package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the local server that stands in for the app's three back-end servers (POS services,
 * order handler, cashless). The app's Keyczar key set (src/main/assets/keys: "meta" and one file
 * per version), read from disk with the JDK alone, and the scheme the app's Crypter uses:
 * web-safe Base64 (no padding) of [0x00][version, 4 bytes][IV, 16][AES/CBC/PKCS5][HMAC-SHA256, 32].
 * The server decrypts the login headers and encrypts the values the app decrypts (user passwords,
 * card first six / last four).
 */
final class KeySet {

    private final Map<Integer, SecretKeySpec[]> keys = new HashMap<>();
    private int primary = -1;

    KeySet(Path dir) throws Exception {
        JsonObject meta = JsonParser.parseString(Files.readString(dir.resolve("meta"))).getAsJsonObject();
        for (JsonElement v : meta.getAsJsonArray("versions")) {
            int number = v.getAsJsonObject().get("versionNumber").getAsInt();
            if ("PRIMARY".equals(v.getAsJsonObject().get("status").getAsString())) {
                primary = number;
            }
            JsonObject key = JsonParser.parseString(Files.readString(dir.resolve(String.valueOf(number)))).getAsJsonObject();
            keys.put(number, new SecretKeySpec[]{
                    new SecretKeySpec(b64(key.get("aesKeyString").getAsString()), "AES"),
                    new SecretKeySpec(b64(key.getAsJsonObject("hmacKey").get("hmacKeyString").getAsString()), "HmacSHA256")});
        }
    }

    /** The plain text, or null when the value is not a ciphertext of this key set. */
    String decrypt(String ciphertext) {
        // Every failure here, whether bad Base64, an unknown version, a wrong MAC or bad padding,
        // gives null, unlike Keyczar's Crypter.decrypt, which throws a KeyczarException.
        try {
            byte[] m = b64(ciphertext.trim());
            SecretKeySpec[] key = m.length >= 53 && m[0] == 0 ? keys.get(ByteBuffer.wrap(m, 1, 4).getInt()) : null;
            int macStart = m.length - 32;
            if (key == null || !MessageDigest.isEqual(mac(key[1], m, macStart), Arrays.copyOfRange(m, macStart, m.length))) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key[0], new IvParameterSpec(m, 5, 16));
            return new String(cipher.doFinal(m, 21, macStart - 21), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    String encrypt(String plaintext) {
        try {
            SecretKeySpec[] key = keys.get(primary);
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key[0], new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
            ByteBuffer m = ByteBuffer.allocate(21 + encrypted.length + 32);
            m.put((byte) 0).putInt(primary).put(iv).put(encrypted);
            m.put(mac(key[1], m.array(), m.position()));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(m.array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] b64(String text) {
        return Base64.getUrlDecoder().decode(text.replace('+', '-').replace('/', '_').replace("=", ""));
    }

    private static byte[] mac(SecretKeySpec key, byte[] data, int length) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(key);
        mac.update(data, 0, length);
        return mac.doFinal();
    }
}
