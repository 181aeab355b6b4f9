/*
 * Downloads one URL to a local path on a background AsyncTask and reports the outcome to a
 * delegate on the main thread. download starts the task and keeps it so cancel can stop it. The
 * task's string result encodes the outcome: the destination path for success, "Error" after an
 * IOException, and null when cancelled, which produces no callback. A failed or cancelled download
 * deletes its partial file.
 */
package com.draberel.common;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader {

    protected String dst;
    protected String url;

    /**
     * Holds the task started by the last download so that cancel can interrupt it.
     */
    private AsyncTask<String, Integer, String> downloaderTask = null;

    public interface FileDownloaderDelegate {
        void fileDownloaded();
        void fileDownloadError();
    }

    public FileDownloader(String aDst, String aUrl) {
        super();

        dst = aDst;
        url = aUrl;
    }

    public void cancel() {
        if (downloaderTask != null) {
            downloaderTask.cancel(true);
            downloaderTask = null;
        }
    }

    /**
     * The result of delete is ignored, so a file that cannot be removed stays without notice.
     */
    private void deleteDownloadedFile(String dst) {
        File f = new File(dst);
        f.delete();
    }

    public void download(final FileDownloaderDelegate delegate) {
        // Create the download async task
        downloaderTask = new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                // params come from execute(dst, url) below: index 0 is the destination path and
                // index 1 is the source URL.
                String dstFileName = params[0];
                String srcFileName = params[1];

                OutputStream output = null;
                InputStream input = null;
                try {
                    // The destination is created or truncated before connecting, so even a
                    // connection failure leaves a file, which the catch deletes.
                    output = new FileOutputStream(dstFileName);

                    URL url = new URL(srcFileName);
                    URLConnection connection = url.openConnection();
                    // input stream to read file
                    input = connection.getInputStream();
                    // getting file length
                    int lengthOfFile = connection.getContentLength();

                    byte data[] = new byte[10240];
                    int total = 0;
                    int count;
                    // Cancellation is checked only between reads, so it takes effect after the
                    // current read returns; the partial file is then removed.
                    while ((count = input.read(data)) > 0) {
                        if (this.isCancelled()) {
                            output.flush();
                            output.close();
                            deleteDownloadedFile(dstFileName);
                            return null;
                        }
                        // writing data to file
                        output.write(data, 0, count);
                        total += count;
                        double doubleTotal = total;
                        double dLengthOfFile = lengthOfFile;
                        // Percent done, e.g. 5120 of 20480 bytes gives 25; when the server sends
                        // no length, getContentLength is -1 and the value comes out negative.
                        int progress = (int) ((doubleTotal * 100.0)/dLengthOfFile);
                        publishProgress(progress);
                    }

                    // flushing output
                    output.flush();

                    // closing streams
                    output.close();
                } catch (IOException e) {
                    deleteDownloadedFile(dstFileName);
                    // The literal "Error" is how onPostExecute tells a failure from a success
                    // path.
                    return "Error";
                } finally {
                    // Both streams are closed on every path; closing one again does nothing.
                    try {
                        if (input != null) input.close();
                    } catch (IOException ignored) { }
                    try {
                        if (output != null) output.close();
                    } catch (IOException ignored) { }
                }
                return dstFileName;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // A null result, from cancellation, calls neither delegate method.
                if (result != null) {
                    if (result.equals("Error")) {
                        delegate.fileDownloadError();
                    } else {
                        delegate.fileDownloaded();
                    }
                }
            }

        };
        // The order of the arguments must match the params indexes read in doInBackground.
        downloaderTask.execute(dst, url);
    }
}
