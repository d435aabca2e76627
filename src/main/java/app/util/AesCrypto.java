/*
 * Encrypts text with AES in CBC mode and PKCS5 padding, then returns the ciphertext as single-line
 * Base64. encryptToBase64 turns the password into fixed-size key bytes with toKeyBytes, passes
 * them to aesEncrypt and encodes the result.
 */
package app.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    public static String ENCODING = "UTF-8";
    public static String CIPHER_TRANSFORM = "AES/CBC/PKCS5Padding";
    public static String KEY_ALGORITHM = "AES";

    public static String encryptToBase64(String data, String password) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The plaintext is encoded as UTF-8 before encryption. Any failure from the cipher
        // surfaces as one of the declared checked exceptions for the caller to handle.
        byte[] result = aesEncrypt(data.getBytes(ENCODING),
                toKeyBytes(password),
                toKeyBytes(password));

        // NO_WRAP keeps the output on one line. A 20-byte input pads to 32 bytes and encodes to 44
        // characters.
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    public static byte[] aesEncrypt(byte[] value, byte[] keyBytes, byte[] ivBytes)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORM);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, KEY_ALGORITHM),
                new IvParameterSpec(ivBytes));

        // PKCS5 always adds padding, so a 16-byte input grows to 32 bytes and an empty input to
        // 16.
        return cipher.doFinal(value);
    }

    public static byte[] toKeyBytes(String password) throws UnsupportedEncodingException {
        // Always 16 bytes, which selects AES-128. A 5-byte password fills the first 5 bytes and
        // leaves 11 zeros, while a 20-byte password keeps only its first 16.
        byte[] keyBytes = new byte[16];
        byte[] passwordBytes = password.getBytes(ENCODING);
        int len = passwordBytes.length < keyBytes.length ? passwordBytes.length : keyBytes.length;
        System.arraycopy(passwordBytes, 0, keyBytes, 0, len);
        return keyBytes;
    }
}
