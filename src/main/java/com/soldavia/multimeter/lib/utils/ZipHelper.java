package com.soldavia.multimeter.lib.utils;

import net.lingala.zip4j.ZipFile;

/**
 * Unpacks a (possibly password protected) firmware zip with zip4j.
 */
public class ZipHelper {

    /**
     * @return 0 on success, -1 when the file is no zip or cannot be unpacked with the password
     */
    public static int uncompressZip4j(String zipFilePath, String destDir, String password) {
        try {
            ZipFile zipFile = new ZipFile(zipFilePath);
            if (!zipFile.isValidZipFile()) {
                return -1;
            }
            if (zipFile.isEncrypted()) {
                // A plain zip ignores the password. For an encrypted one, a null password throws
                // and the method returns -1.
                zipFile.setPassword(password.toCharArray());
            }
            zipFile.extractAll(destDir);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
