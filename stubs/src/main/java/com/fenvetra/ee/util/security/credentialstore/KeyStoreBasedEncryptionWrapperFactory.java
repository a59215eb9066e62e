// Stand-in for the maker's credential store library, which cannot be had: opens the credential store that holds the user's secret key.
package com.fenvetra.ee.util.security.credentialstore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.Base64;
import java.util.Collections;

import javax.crypto.SecretKey;

/**
 * The credential store is a key store file (the JDK's default type, PKCS12, unless a format such
 * as JCEKS is given) holding exactly one AES secret key, protected by the store password. The
 * obfuscated password is the Base64 text of the UTF-8 store password.
 */
public class KeyStoreBasedEncryptionWrapperFactory {

    public KeyStoreBasedEncryptionWrapper createWithObfuscatedPassword(String fileName, String obfuscatedPassword)
            throws GeneralSecurityException, IOException {
        return createWithObfuscatedPassword(fileName, obfuscatedPassword, KeyStore.getDefaultType());
    }

    public KeyStoreBasedEncryptionWrapper createWithObfuscatedPassword(String fileName, String obfuscatedPassword, String format)
            throws GeneralSecurityException, IOException {
        char[] password;
        try {
            password = new String(Base64.getDecoder().decode(obfuscatedPassword.trim()), StandardCharsets.UTF_8).toCharArray();
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("The credential store password is not valid Base64", e);
        }
        KeyStore keyStore = KeyStore.getInstance(format);
        try (InputStream in = new FileInputStream(new File(fileName))) {
            keyStore.load(in, password);
        }
        SecretKey key = null;
        for (String alias : Collections.list(keyStore.aliases())) {
            if (keyStore.entryInstanceOf(alias, KeyStore.SecretKeyEntry.class)) {
                if (key != null) {
                    throw new KeyStoreException("Credential store [" + fileName + "] holds more than one secret key");
                }
                key = ((KeyStore.SecretKeyEntry) keyStore.getEntry(alias, new KeyStore.PasswordProtection(password))).getSecretKey();
            }
        }
        if (key == null) {
            throw new KeyStoreException("Credential store [" + fileName + "] holds no secret key");
        }
        return new KeyStoreBasedEncryptionWrapper(key);
    }
}
