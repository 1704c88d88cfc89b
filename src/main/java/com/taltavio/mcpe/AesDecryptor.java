package com.taltavio.mcpe;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
    private SecretKeySpec mSecretKeySpecSpec = null;
    private byte[] mSecretKeySpecBytes = null;

    Cipher mCipher = null;

    public AesDecryptor(String keyString){
        mSecretKeySpecBytes = keyString.getBytes();
    }

    public String decrypt(String value){
        String s = new String(decryptBytes(value), Charset.forName("UTF-8"));
        return s;
    }

    protected byte[] decryptBytes(String cipherText)
    {
        try {
            mCipher = Cipher.getInstance("AES");
            mSecretKeySpecSpec = new SecretKeySpec(mSecretKeySpecBytes, "AES");
            mCipher.init(Cipher.DECRYPT_MODE, mSecretKeySpecSpec);
            byte[] plainText = mCipher.doFinal(Base64.decode(cipherText.getBytes(), Base64.DEFAULT));
            return plainText;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
