package org.keyczar.interfaces;

import org.keyczar.exceptions.KeyczarException;

/**
 * Stand-in for Keyczar's org.keyczar.interfaces.KeyczarReader: gives the Crypter stand-in the key
 * set's metadata and its keys as JSON text (the formats are described in the key set's "meta").
 */
public interface KeyczarReader {

    String getMetadata() throws KeyczarException;

    String getKey(int version) throws KeyczarException;
}
