package com.obvizo.v2.utils;

import android.annotation.SuppressLint;
import android.util.Base64;

import com.obvizo.v2.activities.AbstractSubmitDetailActivity;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("NewApi")
public class CryptoHelper {

    /**
     * Log tag for the helpers below, except md5(String), which logs under another class's tag.
     */
    private static final String TAG = CryptoHelper.class.getSimpleName();
    /**
     * Default key passed on by decrypt(String) and decryptV3(byte[]).
     */
    private static final String WM_KEY = "YOUR_WM_KEY";

    /**
     * Returns the raw 16-byte MD5 digest of buffer, or null when the platform has no MD5
     * implementation.
     */
    private static byte[] md5(byte[] buffer) {
        MessageDigest digester = null;
        try {
            digester = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            GBLog.e(TAG, "MD5 algorithm is not available");
        }
        return digester != null ? digester.digest(buffer) : null;
    }

    /**
     * Turns each byte into two ASCII bytes, high nibble first, so the output is twice as long;
     * 0x3C becomes '3' then 'c'. Masking with 0xF0 before the unsigned shift keeps negative bytes
     * inside the 0..15 table range.
     */
    private static byte[] encodeHex(byte[] data) {
        int l = data.length;

        byte[] out = new byte[l << 1];

        char[] toDigits = HEX_DIGITS_LOWER;

        // two characters form the hex value.
        for (int i = 0, j = 0; i < l; i++) {
            out[j++] = (byte) toDigits[(0xF0 & data[i]) >>> 4];
            out[j++] = (byte) toDigits[0x0F & data[i]];
        }
        GBLog.d(TAG, "Hexadecimal encoding : " + out);
        return out;
    }

    /**
     * XORs each message byte with the 32-character hex form of MD5(key), cycling through it, so
     * message byte 40 uses hash character 8. The output has the message's length, and applying it
     * twice with the same key restores the input.
     */
    private static byte[] generateKey(byte[] message, byte[] key) {
        byte[] hash = encodeHex(md5(key));

        int messageLength = message.length;
        int hashLength = hash.length;

        byte[] result = new byte[messageLength];
        for (int i = 0; i < messageLength; i++) {
            result[i] = (byte) (message[i] ^ hash[i % hashLength]);
        }
        GBLog.d(TAG, "Key generation : " + result);
        return result;
    }

    /**
     * With NoPadding, encrypted must be a whole number of 16-byte blocks and IV must be 16 bytes,
     * or the cipher throws. The decrypted bytes come back as UTF-8 text unchanged, including any
     * filler at the end.
     */
    public static String decryptTESTCBC(String key, byte[] IV, byte[] encrypted) throws Exception {
        // pad the key with NUL characters up to 32 characters
        boolean needwhile = false;
        // A key of 11 ASCII characters gets 21 NUL characters, giving the 32 bytes of an AES-256
        // key. Longer keys are kept as they are, and non-ASCII characters make the UTF-8 byte
        // count differ from the character count.
        if (key.length() < 32) {
            needwhile = true;
        }
        while (needwhile) {
            key += "\0";
            if (key.length() < 32) {
                needwhile = true;
            } else {
                needwhile = false;
            }
        }
        byte[] raw = key.getBytes("UTF-8");
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(IV));

            byte[] original = cipher.doFinal(encrypted);

            return new String(original, "UTF-8");

    }

    /**
     * Treats the first 16 decoded bytes as the IV and the rest as ciphertext, decrypts them with
     * decryptTESTCBC and logs each part. Any exception is only printed.
     */
    private static void testAESCryptDecrypt() {
        try {
            String key = "YOUR_WM_KEY";
            String valueBase64 = "dK4Hhqfiavln5R1DFGjTN0QvmhEFW54CBNotmIxCR2U=";
            byte[] decodedValue = Base64.decode(valueBase64, Base64.DEFAULT);
            byte[] iv = Arrays.copyOfRange(decodedValue, 0, 16);
            GBLog.v("TEST","iv value "+Base64.encodeToString(iv,Base64.DEFAULT));
            byte[] token = Arrays.copyOfRange(decodedValue, 16, decodedValue.length);
            GBLog.v("TEST","token value "+Base64.encodeToString(token,Base64.DEFAULT));
            String valueBas64 = Base64.encodeToString(decodedValue, Base64.DEFAULT);
            GBLog.v("TEST", "crypted value " + valueBas64);
            String valueDecrypted = decryptTESTCBC(key, iv, token);
            GBLog.v("TEST", "decrypted value:" + valueDecrypted);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String decrypt(String message) {
        return decrypt(message, WM_KEY);
    }

    public static String decryptV3(byte[] message) {
        return decryptV3(message, WM_KEY);
    }

    public static String decryptV3(byte[] message, String key) {

        GBLog.v("TEST", "TESTING AES");
        testAESCryptDecrypt();

        return null;
    }

    public static String decrypt(String message, String key) {
        byte[] bytesMessage = Base64.decode(message, Base64.DEFAULT);
        byte[] bytesKey = key.getBytes();

        byte[] resultBytes = generateKey(bytesMessage, bytesKey);
        // After the XOR pass, bytes are combined in pairs: output byte j is r[2j] ^ r[2j+1], and
        // an odd last byte is XORed with 0. Five bytes therefore give ceil(5/2) = 3 output bytes.
        byte[] finalBytes = new byte[(int) Math.ceil(resultBytes.length / 2f)];

        int i = 0;
        int j = 0;
        while (i < resultBytes.length) {
            byte b1 = resultBytes[i++];
            byte b2 = (byte) ((i < resultBytes.length) ? resultBytes[i] : 0);
            finalBytes[j++] = (byte) (b1 ^ b2);
            i++;
        }
        // The bytes are decoded with the default charset. trim drops leading and trailing
        // characters at or below space, such as the NUL produced when both bytes of a pair are
        // equal.
        String result = new String(finalBytes).trim();
        GBLog.d(TAG, "Decrypt result : " + result);
        return result;
    }

    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes of text, or null if MD5 is unavailable or
     * hashing throws.
     */
    public static String md5(String text) {
        String hash = null;
        MessageDigest digester = null;
        try {
            digester = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            GBLog.e(AbstractSubmitDetailActivity.TAG, "MD5 algorithm is not available");
        }
        if (digester != null) {
            try {
                byte[] textBytes = text.getBytes("UTF-8");
                byte[] hashBytes = digester.digest(textBytes);
                hash = buildMd5HashString(hashBytes);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hash;
    }

    /**
     * Lookup table for encodeHex. It is a static final array set up when the class loads, so its
     * place after the methods makes no difference.
     */
    private static final char[] HEX_DIGITS_LOWER = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'
    };

    public static String buildMd5HashString(byte[] b) {
        StringBuilder result = new StringBuilder();
        String hex;
        for (int i = 0; i < b.length; i++) {
            // toHexString sign-extends negative bytes, so -128 gives "ffffff80" and the last two
            // characters "80" are kept. A one-digit result, such as "5" for 5, is padded to "05".
            hex = Integer.toHexString(b[i]);
            if (hex.length() == 1) {
                result.append('0');
                result.append(hex.charAt(hex.length() - 1));
            } else {
                result.append(hex.substring(hex.length() - 2));
            }
        }
        return result.toString();
    }

    // -------- MD5 functions --------
    public static String toMD5(String message) {
        String cacheKey;
        try {
            // Hashes the default-charset bytes, unlike md5(String), which uses UTF-8. Without MD5
            // it falls back to the decimal String.hashCode, which is not a 32-character hex value.
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(message.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(message.hashCode());
        }
        return cacheKey;
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps -1 to 255, which prints as "ff". Values below 16, such as 10
            // ("a"), get a leading '0'.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    // -------- SHA-1 functions ----------

    public static String toSHA1(String message) {
        String cacheKey;
        try {
            // Same scheme as toMD5 but with SHA-1, giving 40 hex characters, or the decimal
            // hashCode if SHA-1 is missing.
            final MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
            mDigest.update(message.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(message.hashCode());
        }
        return cacheKey;
    }
}
