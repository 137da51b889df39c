/*
 * Contract for turning byte arrays into encrypted bytes and back again.
 */
package com.norbevia.cmutils.properties;

public interface IDataEncryptionHelper {

    public abstract byte[] decryptData(byte[] encryptedData) throws Exception;
    public abstract byte[] encryptData(byte[] clearData) throws Exception;

}
