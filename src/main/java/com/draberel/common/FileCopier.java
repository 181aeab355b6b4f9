/*
 * Copies one file to another path byte for byte in 1024-byte chunks and returns true when the copy
 * finished.
 */
package com.draberel.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopier {
    /**
     * Returns false on any IOException. On failure dst may hold partial data.
     */
    public static boolean copy(File src, File dst) {
        // dst is created or truncated before copying; try-with-resources closes both streams on
        // success and on failure.
        try (InputStream myInput = new FileInputStream(src.getAbsolutePath());
             OutputStream myOutput = new FileOutputStream(dst.getAbsolutePath())) {

            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0){
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
