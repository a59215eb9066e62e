package com.appdynamics.agent.sim.encryption;

import com.google.common.base.Optional;

import java.io.InputStream;

/**
 * Decrypts an encrypted resource into its text.
 */
public interface DecryptionService {

    /**
     * @return the decrypted text, or absent when it cannot be decrypted
     */
    Optional<String> decryptInputStream(InputStream stream);
}
