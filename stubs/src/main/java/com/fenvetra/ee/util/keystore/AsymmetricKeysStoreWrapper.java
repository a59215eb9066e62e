// Stand-in for the maker's utility library, which cannot be had: the key store holding the agent's key for SSL client authentication.
package com.fenvetra.ee.util.keystore;

import java.io.File;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;

import lombok.Getter;

/**
 * A relative file name is resolved against the given directory. Construction fails unless the
 * store holds a private key under the alias that opens with the key password.
 */
@Getter
public class AsymmetricKeysStoreWrapper {

    private final KeyStore keyStore;
    private final String keyPassword;
    private final String keyAlias;

    public AsymmetricKeysStoreWrapper(String directory, String fileName, String storePassword, String keyPassword, String keyAlias) throws Exception {
        File file = new File(fileName);
        if (!file.isAbsolute()) {
            file = new File(directory, fileName);
        }
        this.keyStore = KeyStoreReader.readKeyStoreFile(file.getPath(), storePassword);
        Key key = keyStore.getKey(keyAlias, keyPassword == null ? null : keyPassword.toCharArray());
        if (!(key instanceof PrivateKey)) {
            throw new IllegalArgumentException("No private key under alias [" + keyAlias + "] in [" + file.getPath() + "]");
        }
        this.keyPassword = keyPassword;
        this.keyAlias = keyAlias;
    }
}
