package com.calretor.domus3d360.cloudServices;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts the client key with the cloud's RSA public key, for the DS3DCloud-Client header.
 */
public class RSA {
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmvx/7DQbc12CTHBPxCmf8TezEj359CA6DrVs3VunW+aRX+CTi5YWxZthF2aadVh9Ogt03Wuc3HVif3enBmzrPENbOiEG4GqqjpdOpuLYJtWWLg6PPxFRN2J/skpM8WLTww08cGx0+KqwF0YoUf7FsMV4nqwXO6bnDGzvD3MaAsLpcb2kpmo+q4BkWw9M6R0c9BL44AEsYXmMmqAZTUrp7DBD88bjU26/HKB9BKLNEpemg2TX3mOR0JCGeAH4KB16PQrYC4GJ3ufhIvpldDTOxIDxD4RWMwb87y8tRPtE2xibKe9cNq9XMcd94hCQh6i4AnwEqCGv/kP/wKoWSlS/UQIDAQAB";

    /**
     * Returns the encrypted text as Base64 on one line, so it can stand in a header.
     */
    public String encode(String text) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
