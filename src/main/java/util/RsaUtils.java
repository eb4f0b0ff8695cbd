/*
 * verify and sign take the key as Base64 text and rebuild it with KeyFactory on each call. decrypt
 * instead reads the private key that AccountManager holds, so that key must be loaded first.
 * decrypt splits the ciphertext into blocks the size of the key's modulus, decrypts each block,
 * and joins the plain bytes before it reads them as UTF-8.
 */
package util;

import android.util.Base64;

import core.AccountManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with Base64 keys: SHA256withRSA signatures, and RSA/ECB/PKCS1Padding for what the server
 * encrypts for this device, in blocks of the key's size.
 */
public class RsaUtils {
    public static final String SIGN_ALGORITHM = "SHA256withRSA";
    public static final String CIPHER = "RSA/ECB/PKCS1Padding";

    public static boolean verify(byte[] data, String sign, String publicKey) throws Exception {
        Signature signature = Signature.getInstance(SIGN_ALGORITHM);
        // The public key is Base64 X.509, the form in which AccountManager stores it.
        signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64Utils.decode(publicKey))));
        signature.update(data);
        return signature.verify(Base64Utils.decode(sign));
    }

    public static String sign(byte[] data, String privateKey) throws Exception {
        Signature signature = Signature.getInstance(SIGN_ALGORITHM);
        signature.initSign(toPrivateKey(privateKey));
        signature.update(data);
        // NO_WRAP gives the signature as one line of Base64.
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /**
     * Decrypts Base64 text with the device's private key, as loaded by AccountManager.
     */
    public static String decrypt(String text) throws Exception {
        PrivateKey key = toPrivateKey(AccountManager.getInstance().privateKey);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] encrypted = Base64Utils.decode(text);
        // A 1024-bit modulus gives 128-byte blocks, so 256 bytes of ciphertext decrypt as two
        // blocks, which are joined in order.
        int blockSize = ((RSAKey) key).getModulus().bitLength() / 8;
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // Each doFinal finishes one block and leaves the cipher ready for the next block under the
        // same key.
        for (int offset = 0; offset < encrypted.length; offset += blockSize) {
            plain.write(cipher.doFinal(encrypted, offset, Math.min(blockSize, encrypted.length - offset)));
        }
        // The bytes are decoded only after every block is joined, so a character whose bytes span
        // two blocks is still read whole.
        return new String(plain.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The private key is Base64 PKCS#8, the form AccountManager makes and stores.
     */
    private static PrivateKey toPrivateKey(String privateKey) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64Utils.decode(privateKey)));
    }
}
