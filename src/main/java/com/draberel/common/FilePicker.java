/*
 * Supplies a local image file to a callback, either by reusing a copy in the app's external files
 * directory or by fetching it through FileDownloader. The copy is reused only when it decodes as
 * an image. The download URL is serverUrl followed by the URL-encoded file name. Whether the
 * download completes or fails, the same File is handed to the delegate. The downloader is kept in
 * a field so that cancel can stop it.
 */
package com.draberel.common;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FilePicker {

    public static interface FilePickerDelegate {
        public void filePicked(File file);
    }

    private String fileName;
    private String serverUrl;
    protected Context context;
    private FileDownloader downloader;

    /**
     * Decodes only the bounds, so no pixel memory is used. BitmapFactory leaves outWidth and
     * outHeight at -1 when the file is missing or is not an image.
     */
    private boolean checkIsFileAnImage(File file) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bitmapOptions);
        return bitmapOptions.outHeight != -1 && bitmapOptions.outWidth != -1;
    }

    /**
     * Nulling the field after cancelling makes a second call do nothing.
     */
    public void cancel() {
        if (downloader != null) {
            downloader.cancel();
            downloader = null;
        }
    }

    public void pickFile(final FilePickerDelegate pickerDelegate) {
        File imageFile = null;

        // API 18 and below lack getExternalFilesDirs, so the single primary directory is used
        // there.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            imageFile = new File(context.getExternalFilesDir(null), this.fileName);
        } else {
            File [] dirs = context.getExternalFilesDirs(null);
            // Entries are null for storage that is not mounted, so the first usable one is taken.
            File dir = getFirstNotNull(dirs);
            imageFile = new File(dir, this.fileName);
        }

        if (imageFile.exists() && checkIsFileAnImage(imageFile)) {
            pickerDelegate.filePicked(imageFile);
        } else {
            String downloadPath = null;

            try {
                // serverUrl is a plain prefix and must already end with the needed separator.
                // URLEncoder turns spaces into plus signs, so "a b.png" becomes "a+b.png".
                downloadPath = serverUrl + URLEncoder.encode(fileName, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (downloadPath == null) {
                return;
            }

            // A final copy lets the anonymous delegate capture the file.
            final File file = imageFile;
            downloader = new FileDownloader(imageFile.getAbsolutePath(), downloadPath);
            downloader.download(new FileDownloader.FileDownloaderDelegate() {
                @Override
                public void fileDownloaded() {
                    pickerDelegate.filePicked(file);
                }

                @Override
                public void fileDownloadError() {
                    // The failed download leaves no file, which the delegate sees as undecodable.
                    pickerDelegate.filePicked(file);
                }
            });
        }
    }

    /**
     * The loop runs from the end and keeps overwriting index, so the first
     * non-null entry is returned; with none, an IllegalArgumentException is thrown.
     */
    private File getFirstNotNull(File[] dirs) {
        int index = -1;
        for (int i = dirs.length - 1; i >= 0; i--) {
            if (dirs[i] != null) {
                index = i;
            }
        }
        if (index == -1) {
            throw new IllegalArgumentException("Can't found valid external dir");
        }
        return dirs[index];
    }

    /**
     * context must be non-null before pickFile runs, because the external directories are read
     * from it.
     */
    public FilePicker(String fileName, String serverUrl, Context context) {
        this.fileName = fileName;
        this.serverUrl = serverUrl;
        this.context = context;
    }
}
