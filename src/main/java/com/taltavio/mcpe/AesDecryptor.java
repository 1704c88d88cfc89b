/*
 * Decrypts Base64 text with AES, using the bytes of the constructor's string as the key, and
 * returns the plaintext as UTF-8. A new Cipher and key spec are built on every call. Any decode or
 * cipher failure is printed and makes decryptBytes return null.
 */
package com.taltavio.mcpe;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
    private SecretKeySpec mSecretKeySpec = null;
    private byte[] mSecretKeySpecBytes = null;

    Cipher mCipher = null;

    public AesDecryptor(String keyString){
        mSecretKeySpecBytes = keyString.getBytes();
    }

    public String decrypt(String value){
        return new String(decryptBytes(value), StandardCharsets.UTF_8);
    }

    protected byte[] decryptBytes(String cipherText)
    {
        try {
            mCipher = Cipher.getInstance("AES");
            mSecretKeySpec = new SecretKeySpec(mSecretKeySpecBytes, "AES");
            mCipher.init(Cipher.DECRYPT_MODE, mSecretKeySpec);
            return mCipher.doFinal(Base64.decode(cipherText.getBytes(), Base64.DEFAULT));
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
