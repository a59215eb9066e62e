// Stand-in for the maker's utility library, which cannot be had: loads a trust or key store file.
package com.fenvetra.ee.util.keystore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * The JDK's default store type reads both PKCS12 and JKS files. Without a password the store is
 * read without an integrity check.
 */
public class KeyStoreReader {

    private KeyStoreReader() {
    }

    public static KeyStore readKeyStoreFile(String fileName) throws IOException, GeneralSecurityException {
        return readKeyStoreFile(fileName, null);
    }

    public static KeyStore readKeyStoreFile(String fileName, String password) throws IOException, GeneralSecurityException {
        File file = new File(fileName);
        if (!file.isFile()) {
            throw new FileNotFoundException(fileName);
        }
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, password == null ? null : password.toCharArray());
        }
        return keyStore;
    }
}
