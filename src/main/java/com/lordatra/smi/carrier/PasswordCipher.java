/*
 * Encrypts and decrypts strings with a symmetric key derived from one fixed password held by a
 * lazily created singleton. encrypt and decrypt each call deriveKey afresh, which runs PBEKeySpec
 * with 20 iterations and 256 bits, then use a Cipher whose transformation name comes from
 * decodeString. Ciphertext travels as Android Base64 text. A separate static xor helper combines
 * byte arrays with a repeating key.
 */
package com.lordatra.smi.carrier;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class PasswordCipher {

    private static long stringKey = 2540269182379015325L;
    private static char[] stringData = {};
    private String password;
    private static PasswordCipher instance;


    private PasswordCipher(String password) {

        this.password = password;
    }


    public static PasswordCipher getInstance() {

        // If construction throws, null is returned and instance stays null, so a later call tries
        // again.
        if (instance == null) {
            try {
                instance = new PasswordCipher(decodeString(0, '\u008e', 17).intern());
            } catch (Exception e) {
                return null;
            }
        }

        return instance;
    }

    // Decodes an obfuscated string from the character table
    private static String decodeString(int offset, char key, int length) {
        // When the requested range runs past stringData, an empty string is returned instead of
        // reading out of bounds.
        if (offset + length > stringData.length) return ""; // blank table: decode nothing
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Each char is XORed with its index times stringKey and with key, keeping the low 16
            // bits; at index 0 only key applies.
            chars[i] = (char) (stringData[offset + i] ^ i * stringKey ^ key);
        }
        return new String(chars);
    }

    private SecretKey deriveKey() {

        char[] chars = password.toCharArray();
        // The password's default-charset bytes double as the salt, so the derived key depends on
        // the password alone.
        byte[] bytes = password.getBytes();
        SecretKeyFactory skf = null;
        try {
            skf = SecretKeyFactory.getInstance(decodeString(20, '\0', 18).intern());
            SecretKey derivedKey = skf.generateSecret(new PBEKeySpec(chars, bytes,
                    20, 256));
            return derivedKey;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final String encrypt(String unencryptedString)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        // The key is rederived on every call, so encrypt and decrypt agree only because both use
        // the same fixed password.
        SecretKey aesKey = deriveKey();

        // encrypt the message
        Cipher cipher = Cipher.getInstance(decodeString(17, '\u1827', 3).intern());

        cipher.init(Cipher.ENCRYPT_MODE, aesKey);

        byte[] encrypted = cipher.doFinal(unencryptedString.getBytes());
        // Base64.DEFAULT output wraps lines and ends with a newline, which Base64.decode in
        // decrypt accepts.
        return new String(Base64.encodeToString(encrypted, Base64.DEFAULT));
    }

    public final String decrypt(String encryptedString) {

        SecretKey aesKey = deriveKey();

        // decrypt the message

        try {
            Cipher cipher = Cipher.getInstance(decodeString(17, '\u1827', 3).intern());
            cipher.init(Cipher.DECRYPT_MODE, aesKey);

            byte[] encrypted = cipher.doFinal(Base64.decode(encryptedString.getBytes(), Base64.DEFAULT));
            // The plaintext bytes are turned back into text with the platform default charset,
            // matching the getBytes call in encrypt.
            String result = new String(encrypted);
            return result;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }


    /**
     * Returns a new array as long as b, each byte XORed with a repeated from its start; a = {1, 2}
     * and b = {5, 6, 7} give {4, 4, 6}. A null a or null b returns b itself.
     */
    public static byte[] xor(byte[] a, byte[] b) {
        if (a == null) {
            return b;
        }
        if (b !=null) {
            byte[] out = new byte[b.length];
            int j = 0;
            for (int x = 0, max = b.length, maxX = a.length; x < max; x++, j++) {
                if (maxX == j) {
                    j = 0;
                }

                out[x] = (byte) (b[x] ^ a[j]);
            }
            return out;
        }
        return b;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
