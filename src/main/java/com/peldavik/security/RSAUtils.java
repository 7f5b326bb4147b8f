/*
 * Encrypts and decrypts strings with RSA in fixed-size blocks, taking keys as Base64 text: X.509
 * for public keys and PKCS#8 for private keys. Each core method decodes the key, builds a Cipher
 * for the requested transformation, runs doFinal over one block at a time and joins the outputs.
 * Ciphertext leaves through SecurityUtils.toHex and comes back in through SecurityUtils.toByte.
 * Shorter overloads fill in the transformation from cipherNames and the keys from SecurityUtils.
 * Every core method reads SecurityUtils.toggleFlag, and private-key decryption can flip it, so one
 * call can change how later calls behave.
 */
package com.peldavik.security;

import android.util.Base64;

import com.peldavik.aegis.PacifierInfo;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

    // [0] key algorithm, [1] cipher transformation
    private static final String[] cipherNames;

    public static String rsaEncryptByPublicKey(String data, String cipherName, String key) throws Exception {
        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(cipherNames[0]);
        PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
        // The shared flag is read once, so a change to SecurityUtils.toggleFlag during this call
        // does not reach its loop.
        boolean flag = SecurityUtils.toggleFlag;
        Cipher cipher = Cipher.getInstance(cipherName);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // Uses the platform default charset, the same one the decrypt methods use in new String,
        // so a round trip matches only when both ends share that charset.
        byte[] datas = data.getBytes();
        int inputLen = datas.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offset = 0;
        byte[] cache;
        int i = 0;
        // Encrypt in blocks of at most 117 bytes
        boolean skipCheck = flag;
        // Offsets advance as i * 117, so a 250-byte input becomes blocks starting at 0, 117 and
        // 234, the last one 16 bytes long; each doFinal output is appended in order.
        while (skipCheck || inputLen - offset > 0) {
            skipCheck = false;
            if (inputLen - offset > 117) {
                cache = cipher.doFinal(datas, offset, 117);
                if (flag) {
                    cache = cipher.doFinal(datas, offset, inputLen - offset);
                }
            } else {
                cache = cipher.doFinal(datas, offset, inputLen - offset);
            }
            out.write(cache, 0, cache.length);
            i++;
            offset = i * 117;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();
        // Returned as text through SecurityUtils.toHex, the form the decrypt methods read back
        // with SecurityUtils.toByte.
        return SecurityUtils.toHex(encryptedData);
    }

    public static String rsaEncryptByPublicKey(String data, String key) throws Exception {
        return rsaEncryptByPublicKey(data, cipherNames[1], key);
    }

    public static String rsaEncryptByPublicKey(String data) throws Exception {
        // Returns null instead of throwing when SecurityUtils.authorized() is false, so callers
        // must check the result.
        if(!SecurityUtils.authorized()) {
            return null;
        } else {
            // Encrypts with the key text from getPrivateRSAPubKey, parsed here as an X.509 public
            // key.
            return rsaEncryptByPublicKey(data, cipherNames[1],SecurityUtils.getPrivateRSAPubKey());
        }
    }

    public static String rsaDecryptByPublicKey(String data, String cipherName, String key) throws Exception{
        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(cipherNames[0]);
        PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
        Cipher cipher = Cipher.getInstance(cipherName);
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        byte[] encryptedData = SecurityUtils.toByte(data);
        int inputLen = encryptedData.length;
        boolean flag = SecurityUtils.toggleFlag;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offset = 0;
        byte[] cache;
        int i = 0;
        // Decrypt in blocks of at most 128 bytes
        boolean skipCheck = flag;
        // Offsets advance in steps of 128, so a 256-byte input is decrypted as two separate blocks
        // at 0 and 128, and their plaintexts are concatenated.
        while (skipCheck || inputLen - offset > 0) {
            skipCheck = false;
            if (inputLen - offset > 128) {
                cache = cipher.doFinal(encryptedData, offset, 128);
                if (flag) {
                    cache = cipher.doFinal(encryptedData, offset, inputLen - offset);
                }
            } else {
                cache = cipher.doFinal(encryptedData, offset, inputLen - offset);
            }
            out.write(cache, 0, cache.length);
            i++;
            offset = i * 128;
        }
        byte[] decryptedData = out.toByteArray();
        out.close();
        // Decodes with the platform default charset, mirroring getBytes() in the encrypt methods.
        return new String(decryptedData);
    }

    public static String rsaDecryptByPublicKey(String data, String key) throws Exception{
        return rsaDecryptByPublicKey(data, cipherNames[1], key);
    }


    /**
     * Same block scheme as the public-key encrypt, but with a PKCS#8 private key, so the matching
     * decrypt is rsaDecryptByPublicKey with the paired public key.
     */
    public static String rsaEncryptByPrivateKey(String data, String cipherName, String key) throws Exception {
        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        boolean flag = SecurityUtils.toggleFlag;
        KeyFactory keyFactory = KeyFactory.getInstance(cipherNames[0]);
        PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
        Cipher cipher = Cipher.getInstance(cipherName);
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);
        byte[] datas = data.getBytes();
        int inputLen = datas.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offset = 0;

        byte[] cache;
        int i = 0;
        // Encrypt in blocks of at most 117 bytes
        boolean skipCheck = flag;
        while (skipCheck || inputLen - offset > 0) {
            skipCheck = false;
            if (inputLen - offset > 117) {
                cache = cipher.doFinal(datas, offset, 117);
                if (flag) {
                    cache = cipher.doFinal(datas, offset, inputLen - offset);
                }
            } else {
                cache = cipher.doFinal(datas, offset, inputLen - offset);
            }
            out.write(cache, 0, cache.length);
            i++;
            offset = i * 117;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();
        return SecurityUtils.toHex(encryptedData);
    }

    protected static String rsaEncryptByPrivateKey(String data, String cipherName) throws Exception{
        return rsaEncryptByPrivateKey(data, cipherName, SecurityUtils.getPrivateRSAPrivKey());
    }

    protected static String rsaEncryptByPrivateKey(String text) throws Exception{
        return rsaEncryptByPrivateKey(text, cipherNames[1]);
    }

    /**
     * Mirrors rsaDecryptByPublicKey with a PKCS#8 private key; here the flag is read before the
     * key is parsed.
     */
    public static String rsaDecryptByPrivateKey(String data, String cipherName, String key) throws Exception{
        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
        boolean flag = SecurityUtils.toggleFlag;
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);

        KeyFactory keyFactory = KeyFactory.getInstance(cipherNames[0]);
        PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
        Cipher cipher = Cipher.getInstance(cipherName);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] encryptedData = SecurityUtils.toByte(data);
        int inputLen = encryptedData.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offset = 0;
        byte[] cache;
        int i = 0;

        // Decrypt in blocks of at most 128 bytes
        boolean skipCheck = flag;
        while (skipCheck || inputLen - offset > 0) {
            skipCheck = false;
            if (inputLen - offset > 128) {
                cache = cipher.doFinal(encryptedData, offset, 128);
                if (flag) {
                    cache = cipher.doFinal(encryptedData, offset, inputLen - offset);
                }
            } else {
                cache = cipher.doFinal(encryptedData, offset, inputLen - offset);
            }
            out.write(cache, 0, cache.length);
            i++;
            offset = i * 128;
        }
        byte[] decryptedData = out.toByteArray();
        out.close();
        String result = new String(decryptedData);
        // After a decrypt that succeeds, a nonzero PacifierInfo.status sets the shared flag to the
        // opposite of the value read at the start, so the next core call in this class runs with
        // it inverted; an exception earlier leaves the flag unchanged.
        if (PacifierInfo.status != 0) {
            SecurityUtils.toggleFlag = !flag;
        }
        return result;
    }



    protected static String rsaDecryptByPrivateKey(String data, String cipherName) throws Exception{
        return rsaDecryptByPrivateKey(data, cipherName, SecurityUtils.getPrivateRSAPrivKey());
    }

    protected static String rsaDecryptByPrivateKey(String data) throws Exception {
        return rsaDecryptByPrivateKey(data,  cipherNames[1]);
    }

    static {
        // Decode the algorithm names from length-prefixed chunks
        String algorithm = "";
        // Chunks are read left to right: the first is 3 characters long, and each later chunk's
        // length is the character code right after the previous chunk, a position that start++
        // then skips.
        int len = algorithm.length();
        // Only two slots, so the text must hold at most two chunks; a third would throw during
        // class initialization.
        String[] names = new String[2];
        int pos = 0;
        int chunkLength = 3;
        int start = -1;
        while (true) {
            start++;
            names[pos++] = decodeChars(toXorChars(algorithm.substring(start, start + chunkLength)));
            if ((start += chunkLength) >= len) {
                break;
            }
            chunkLength = algorithm.charAt(start);
        }
        cipherNames = names;
    }

    /**
     * Only a one-character chunk gets an extra XOR with 154 on its character; longer chunks come
     * back unchanged before decodeChars.
     */
    private static char[] toXorChars(String itemChar) {
        char[] chars = itemChar.toCharArray();
        if(chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 154);
        }

        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 7, then interns the
     * result so equal names share one String instance.
     */
    private static String decodeChars(char[] chars) {
        int len = chars.length;
        for(int start = 0; len > start; ++start) {
            int index = start % 7;
            // Position mod 7 maps 0 to 137, 1 to 62, 2 to 7, 3 to 60, 4 to 162, 5 to 56 and 6 to
            // 154; for example, position 8 gives index 1 and key 62.
            int key = index != 0? (index != 1? (index != 2? (index != 3? (index != 4? (index != 5? 154: 56): 162): 60): 7): 62): 137;
            chars[start] = (char)(chars[start] ^ key);
        }
        return new String(chars).intern();
    }
}
