package org.keyczar;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.keyczar.exceptions.KeyczarException;
import org.keyczar.interfaces.KeyczarReader;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for Keyczar's org.keyczar.Crypter (Keyczar is not served by any registry here), with
 * the members the app calls: new Crypter(reader), encrypt(String), decrypt(String).
 *
 * Real encryption (javax.crypto) under the app's key set (assets/keys, read by
 * AndroidKeyczarReader): AES-128-CBC plus HMAC-SHA256. The ciphertext is one line of web-safe
 * Base64 without padding of
 * [0x00][key versionNumber, 4 bytes big-endian][IV, 16 bytes][AES/CBC/PKCS5Padding ciphertext of
 * the UTF-8 text][HMAC-SHA256 of all bytes before it, 32 bytes].
 * The same description stands in the key set's "meta" file.
 */
public class Crypter {

    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
    private static final int HEADER_SIZE = 5;
    private static final int IV_SIZE = 16;
    private static final int MAC_SIZE = 32;

    private final Map<Integer, SecretKeySpec[]> keys = new HashMap<>();
    private int primaryVersion = -1;

    /**
     * Reads only each version's number, status and key strings; Keyczar's own Crypter also checks
     * the key set's purpose and rejects one not meant for encryption, which this stub never does.
     */
    public Crypter(KeyczarReader reader) throws KeyczarException {
        try {
            JSONArray versions = new JSONObject(reader.getMetadata()).getJSONArray("versions");
            for (int i = 0; i < versions.length(); i++) {
                JSONObject version = versions.getJSONObject(i);
                int number = version.getInt("versionNumber");
                if ("PRIMARY".equals(version.getString("status"))) {
                    primaryVersion = number;
                }
                JSONObject key = new JSONObject(reader.getKey(number));
                keys.put(number, new SecretKeySpec[]{
                        new SecretKeySpec(Base64.decode(key.getString("aesKeyString"), FLAGS), "AES"),
                        new SecretKeySpec(Base64.decode(key.getJSONObject("hmacKey").getString("hmacKeyString"), FLAGS), "HmacSHA256")});
            }
        } catch (JSONException | IllegalArgumentException e) {
            throw new KeyczarException("Invalid key set", e);
        }
        if (primaryVersion < 0) {
            throw new KeyczarException("No primary key");
        }
    }

    public String encrypt(String plaintext) throws KeyczarException {
        try {
            SecretKeySpec[] key = keys.get(primaryVersion);
            byte[] iv = new byte[IV_SIZE];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key[0], new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));

            ByteBuffer message = ByteBuffer.allocate(HEADER_SIZE + IV_SIZE + encrypted.length + MAC_SIZE);
            // The four bytes after the zero hold the key's versionNumber, where Keyczar writes a
            // hash of the key, so ciphertexts of this stub and of Keyczar do not decrypt in each
            // other.
            message.put((byte) 0).putInt(primaryVersion).put(iv).put(encrypted);
            message.put(mac(key[1], message.array(), message.position()));
            return Base64.encodeToString(message.array(), FLAGS);
        } catch (GeneralSecurityException e) {
            throw new KeyczarException("Unable to encrypt", e);
        }
    }

    public String decrypt(String ciphertext) throws KeyczarException {
        if (ciphertext == null) {
            throw new KeyczarException("No ciphertext");
        }
        try {
            byte[] message = Base64.decode(ciphertext, FLAGS);
            if (message.length < HEADER_SIZE + IV_SIZE + MAC_SIZE || message[0] != 0) {
                throw new KeyczarException("Not a ciphertext of this key set");
            }
            SecretKeySpec[] key = keys.get(ByteBuffer.wrap(message, 1, 4).getInt());
            int macStart = message.length - MAC_SIZE;
            if (key == null || !MessageDigest.isEqual(mac(key[1], message, macStart),
                    Arrays.copyOfRange(message, macStart, message.length))) {
                throw new KeyczarException("Not a ciphertext of this key set");
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key[0], new IvParameterSpec(message, HEADER_SIZE, IV_SIZE));
            return new String(cipher.doFinal(message, HEADER_SIZE + IV_SIZE, macStart - HEADER_SIZE - IV_SIZE),
                    StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new KeyczarException("Unable to decrypt", e);
        }
    }

    /**
     * HMAC-SHA256 with a 32-byte tag, where Keyczar's AES keys sign with HMAC-SHA1 and a 20-byte
     * tag.
     */
    private static byte[] mac(SecretKeySpec key, byte[] data, int length) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(key);
        mac.update(data, 0, length);
        return mac.doFinal();
    }
}
