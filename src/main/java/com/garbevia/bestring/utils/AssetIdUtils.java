/*
 * Builds an hourly HMAC-SHA1 token as lowercase hex, and encrypts an asset id with a Keyczar
 * crypter before writing the ciphertext to a file on external storage. The two public methods
 * share no state: generateToken depends only on the clock and the fixed key, and storeAssetId
 * depends only on the context and its argument.
 */
package com.garbevia.bestring.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.garbevia.bestring.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Formatter;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

public class AssetIdUtils {
    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";
    private static final String SECRET = "YOUR_HMAC_SECRET";

    /**
     * Emits two lowercase hex digits per byte, negative bytes included, so -1 becomes ff and a
     * 20-byte SHA1 digest yields 40 characters.
     */
    private static String toHexString(byte[] bytes) {
        Formatter formatter = new Formatter();

        for (byte b : bytes) {
            formatter.format("%02x", b);
        }

        return formatter.toString();
    }

    public static String generateToken() throws NoSuchAlgorithmException, InvalidKeyException {
        Calendar calendar = Calendar.getInstance();
        long millis = calendar.getTimeInMillis();
        // Integer division turns epoch milliseconds into whole hours, so every call within the
        // same hour signs the same text; for example 7,200,000 ms gives 2 and the signed message
        // "2".
        millis = millis / (60 * 60 * 1000);
        String string = String.valueOf(millis);

        SecretKeySpec signingKey = new SecretKeySpec(SECRET.getBytes(), HMAC_SHA1_ALGORITHM);
        Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
        mac.init(signingKey);
        byte[] result = mac.doFinal(string.getBytes());
        return toHexString(result);
    }

    public static void storeAssetId(Context context, String assetId) throws KeyczarException, IOException {
        Crypter crypter = new Crypter(new AndroidKeyczarReader(context.getResources(), "keys"));
        String encrypted = crypter.encrypt(assetId);
        File publicFolder = Environment.getExternalStorageDirectory();
        File assetFile;
        int currentversion = android.os.Build.VERSION.SDK_INT;
        // API level 30 and above write into the app's own Documents folder under its external
        // files directory, while older levels write at the root of shared external storage; both
        // use the same file name resource.
        if (currentversion >= Build.VERSION_CODES.R) {
            assetFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), context.getString(R.string.asset_id_file));
        } else {
            assetFile = new File(publicFolder.getPath() + "/" + context.getString(R.string.asset_id_file));
        }

        // Both branches leave the file holding only the new ciphertext, one by opening the
        // existing file without append and the other by creating it.
        if (assetFile.exists()) {
            FileOutputStream outputStream = new FileOutputStream(assetFile, false);
            outputStream.write(encrypted.getBytes());
            outputStream.flush();
            outputStream.close();
        } else {
            FileOutputStream fileOutputStream = new FileOutputStream(assetFile);

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            outputStreamWriter.write(encrypted);
            outputStreamWriter.flush();
            outputStreamWriter.close();
            fileOutputStream.close();
        }

    }
}
