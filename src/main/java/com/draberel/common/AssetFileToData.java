/*
 * Copies one named asset into the app's internal files directory the first time it is asked for,
 * and hands back that File on this and every later call.
 */
package com.draberel.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetFileToData {

    private String assetName;
    private Context context;

    public AssetFileToData(String anAssetName, Context aContext) {
        assetName = anAssetName;
        context = aContext;
    }

    public File getFile() {
        File f = new File(context.getFilesDir(), assetName);
        // The existence check means the asset is copied only once; later calls reuse the stored
        // copy, even if the asset changes.
        if (f.exists() == false) {
            copyFileToDataDir(f);
        }
        // Returns null if the copy failed; a partly written copy is removed, so the next call
        // copies again.
        return f.exists() ? f : null;
    }

    private void copyFileToDataDir(File dst) {
        try (InputStream myInput = context.getAssets().open(assetName);
             OutputStream myOutput = new FileOutputStream(dst.getAbsolutePath())) {

            // The asset is copied in 1024-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0){
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();

        } catch (IOException e) {
            e.printStackTrace();
            dst.delete();
        }
    }
}
