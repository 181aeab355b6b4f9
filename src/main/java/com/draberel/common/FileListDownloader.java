/*
 * Downloads a list of file names from a server base URL into the app's external files directory,
 * one at a time, skipping names that already exist. Each file goes first to a same-named temp file
 * in the external cache directory and is renamed into place only on success, so a partial download
 * never sits at the final path. currentFile indexes the list, and fileDownloaded advances it and
 * notifies the delegate for every name, whether it was downloaded, skipped or failed; after the
 * last one the delegate gets EndLoading. Steps are scheduled through a main-looper Handler, so
 * start must run on a thread with a Looper.
 */
package com.draberel.common;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class FileListDownloader {
    private Context context;
    private String serverUrl;

    private List<String> filesList;
    private int currentFile;
    private FileDownloader currentDownloader;

    private FileListDownloaderDelegate delegate;

    public interface FileListDownloaderDelegate {
        void fileListDownloader_EndLoading(FileListDownloader downloader);
        void fileListDownloader_FileDownloaded(FileListDownloader downloader, String fileName);
    }

    public FileListDownloader(Context aContext, String aServerUrl) {
        context = aContext;
        serverUrl = aServerUrl;
        if (serverUrl.endsWith("/") == false) {
            serverUrl += "/";
        }
    }

    private File makeFile(String fileName) {
        File dir = context.getExternalFilesDir(null);
        File file = new File(dir, fileName);
        // Returns null for a name that resolves outside the directory, such as "../x".
        return isInsideDir(dir, file) ? file : null;
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // Canonical paths resolve ".." and symbolic links; a null dir is treated as the
            // current working directory.
            String base = (dir != null ? dir : new File("")).getCanonicalPath();
            // The trailing separator stops a sibling such as "/data/files2/a" from matching the
            // base "/data/files".
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private String makeFileUrl(String fileName) {
        String fileUrl = null;
        try {
            // The whole name is encoded as one path segment, e.g. "a b/c.jpg" becomes
            // "a+b%2Fc.jpg".
            fileUrl = serverUrl + URLEncoder.encode(fileName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return fileUrl;
    }
    private  File makeTempFileName(String fileName) {
        File dir = context.getExternalCacheDir();
        File file = new File(dir, fileName);
        if (!isInsideDir(dir, file)) {
            return null;
        }
        if (file.exists()) {
            // A stale temp file left from an earlier run is removed before downloading again.
            file.delete();
        }
        return file;
    }

    /**
     * The 1 ms post lets the current callback return before the next step, instead of recursing
     * one level per file.
     */
    private void delayedNextFile() {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadNextFile();
            }
        }, 1);
    }

    private void downloadNextFile() {
        if (currentFile >= filesList.size()) {
            endLoading();
            return;
        }

        final String currentFileName = filesList.get(currentFile);
        final File file = makeFile(currentFileName);
        // A name that is unsafe for the files directory is reported as done and skipped.
        if (file == null) {
            fileDownloaded(currentFileName);
            delayedNextFile();
            return;
        }
        // A file already present is not downloaded again.
        if (file.exists()) {
            fileDownloaded(currentFileName);
            delayedNextFile();
            return;
        }

        final File tempFile = makeTempFileName(currentFileName);
        if (tempFile == null) {
            fileDownloaded(currentFileName);
            delayedNextFile();
            return;
        }
        String tmpFileName = tempFile.getAbsolutePath();

        currentDownloader = new FileDownloader(tmpFileName, makeFileUrl(currentFileName));
        currentDownloader.download(new FileDownloader.FileDownloaderDelegate() {
            @Override
            public void fileDownloaded() {
                // The rename moves the finished temp file to its final path; a failed rename takes
                // the error path below.
                boolean t = tempFile.renameTo(file.getAbsoluteFile());
                if (t) {
                    FileListDownloader.this.fileDownloaded(currentFileName);
                    delayedNextFile();
                } else {
                    fileDownloadError();
                }
            }

            // A failed file is not retried; its name is reported the same way as a success and the
            // list moves on.
            @Override
            public void fileDownloadError() {
                tempFile.delete();
                FileListDownloader.this.fileDownloaded(currentFileName);
                delayedNextFile();
            }
        });
    }

    private void endLoading() {
        if (delegate != null) {
            delegate.fileListDownloader_EndLoading(this);
        }
    }

    private void fileDownloaded(String fileName) {
        // The index is advanced before notifying, so the delegate already sees the next position.
        ++currentFile;
        if (delegate != null) {
            delegate.fileListDownloader_FileDownloaded(this, fileName);
        }
    }

    public void start(List<String> aFileList, FileListDownloaderDelegate aDelegate) {
        // The caller's list is kept by reference, not copied, and is read one index at a time as
        // the downloads run.
        filesList = aFileList;
        currentFile = 0;
        delegate = aDelegate;
        downloadNextFile();
    }

    public void cancel() {
        // The cancelled FileDownloader calls no delegate method, so no further step is scheduled
        // and the sequence stops at the current file.
        if (currentDownloader != null) {
            currentDownloader.cancel();
            currentDownloader = null;
        }
    }
}
