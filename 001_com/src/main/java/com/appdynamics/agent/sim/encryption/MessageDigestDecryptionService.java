/*
 * Decrypts a whole input stream with AES in CBC mode with PKCS7 padding, via the BouncyCastle FIPS
 * provider, and returns the plaintext as UTF-8 text. The key, the IV and the key-algorithm name
 * come from injected strings. Cipher setup problems throw IllegalArgumentException, while failures
 * during reading are logged and yield an absent Optional.
 */
package com.appdynamics.agent.sim.encryption;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider;

@Slf4j
public class MessageDigestDecryptionService implements DecryptionService {

    /**
     * Used only as the algorithm name given to SecretKeySpec, not as a digest.
     */
    private final String messageDigestAlgo;
    private final String keyString;
    private final String ivString;

    @Inject
    MessageDigestDecryptionService(@DecryptMessageDigestAlgo String decryptMessageDigestAlgo, @DecryptKeyString String decryptKeyString,
                                          @DecryptIvString String decryptIvString) {
        messageDigestAlgo = decryptMessageDigestAlgo;
        keyString = decryptKeyString;
        ivString = decryptIvString;
    }

    /**
     * Counts UTF-8 bytes, not characters: a 16-character ASCII key gives 16 bytes and is accepted,
     * but the same length with one "é" gives 17 and is rejected.
     */
    private SecretKey defineKey(String key) {
        byte[] keyBytes;
        try {
            keyBytes  = key.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("key cannot be read");
        }

        // These are the three AES key sizes: 128, 192 and 256 bits.
        if (    keyBytes.length == 16 ||
                keyBytes.length == 24 ||
                keyBytes.length == 32 ) {
            return new SecretKeySpec(keyBytes, messageDigestAlgo);
        }

        throw new IllegalArgumentException("keyBytes wrong length for AES key");
    }

    /**
     * CBC needs a 16-byte IV; any other length makes cipher.init throw, which surfaces as "Cipher
     * cannot be initialized".
     */
    private IvParameterSpec defineIV(String iv) {
        try {
            return new IvParameterSpec(iv.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("IV cannot be read");
        }
    }

    @Override
    public Optional<String> decryptInputStream(InputStream stream) {

        Optional<String> decryptedScriptContent = Optional.absent();

        // Runs on every call; the JCA ignores a provider that is already installed, so no
        // duplicates accumulate.
        Security.addProvider(new BouncyCastleFipsProvider());
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BCFIPS");
        }
        catch(NoSuchAlgorithmException | NoSuchProviderException | NoSuchPaddingException e ) {
            throw new IllegalArgumentException("Cipher cannot be instantiated", e);
        }

        try {
            cipher.init(Cipher.DECRYPT_MODE, defineKey(keyString), defineIV(ivString));
        }
        catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
            throw new IllegalArgumentException("Cipher cannot be initialized", e);
        }

        // Closing cipherIn also closes the caller's stream, so callers cannot reuse it afterwards.
        try (
                CipherInputStream cipherIn = new CipherInputStream(stream, cipher);
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();)
        {
            int bytesRead;
            byte[] data = new byte[8192];

            // Reads in 8 KB chunks until end of stream; an empty stream yields an empty string,
            // not absent.
            while ((bytesRead = cipherIn.read(data)) != -1) {
                buffer.write(data, 0, bytesRead);
            }

            // Assumes the plaintext is UTF-8 text.
            String decryptedContent = buffer.toString("UTF-8");
            decryptedScriptContent = Optional.fromNullable(decryptedContent);

        } catch (Exception e) {
            // Catches padding, stream and decoding errors alike, so a wrong key usually ends up
            // here rather than as an exception.
            log.warn("Failed to decrypt machine agent script:\n{}", ExceptionUtils.getStackTrace(e));
        }

        // Absent only if reading or decoding failed; otherwise holds the full plaintext.
        return decryptedScriptContent;
    }

}
