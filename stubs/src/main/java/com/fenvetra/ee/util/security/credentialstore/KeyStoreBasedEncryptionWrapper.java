// Stand-in for the maker's credential store library, which cannot be had: decrypts the user's encrypted passwords with a key from a key store.
package com.fenvetra.ee.util.security.credentialstore;

import com.fenvetra.ee.util.security.credentialstore.exception.CryptoOperationFailureException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * An encrypted value is the Base64 text of a 12-byte IV followed by the AES/GCM output (cipher
 * text and 128-bit tag) of the UTF-8 plain text, made with the credential store's secret key.
 */
public class KeyStoreBasedEncryptionWrapper {

    static final int IV_LENGTH = 12;
    static final int TAG_BITS = 128;

    private final SecretKey key;

    KeyStoreBasedEncryptionWrapper(SecretKey key) {
        this.key = key;
    }

    /**
     * Null gives null.
     */
    public String decryptCipherTextString(String cipherText) throws CryptoOperationFailureException {
        if (cipherText == null) {
            return null;
        }
        try {
            byte[] data = Base64.getDecoder().decode(cipherText.trim());
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new CryptoOperationFailureException("Could not decrypt value", e);
        }
    }
}
