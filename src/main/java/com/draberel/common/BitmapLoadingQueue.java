/*
 * Serial, process-wide queue that decodes image files into bitmaps on background AsyncTasks, one
 * at a time. add appends a file and its delegate to two parallel lists; nextFile starts the head
 * entry when no task is running, and the completion callback clears the task and starts the next
 * one. cancel either stops the running decode or drops a queued entry. The lists have no locking,
 * so add and cancel should be called on the main thread, where the completion callback also runs.
 */
package com.draberel.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

public class BitmapLoadingQueue {

    private static BitmapLoadingQueue _instance = new BitmapLoadingQueue();

    /**
     * Non-null while a decode runs; nextFile uses it to keep decodes from overlapping.
     */
    private DecodeTask currentDecodingTask;

    /**
     * fileList and delegates stay index-aligned: entry i of one belongs to entry i of the other.
     */
    private ArrayList<File> fileList           = new ArrayList<File>();
    private ArrayList<BitmapLoadingInterface> delegates = new ArrayList<BitmapLoadingInterface>();

    private BitmapLoadingQueue() {
        currentDecodingTask = null;
    }

    public static BitmapLoadingQueue instance() {
        return _instance;
    }

    private void nextFile() {
        if (fileList.size() == 0) {
            return;
        }
        if (currentDecodingTask != null) {
            return;
        }

        // The head is removed from both lists together, so they stay aligned.
        final File file = fileList.get(0);
        final BitmapLoadingInterface currentDelegate = delegates.get(0);

        fileList.remove(0);
        delegates.remove(0);

        currentDecodingTask = new DecodeTask();
        currentDecodingTask.start(file, new BitmapLoadingInterface() {
            @Override
            public void bitmapLoaded(Bitmap bitmap) {
                // A file that did not decode arrives as null, and the queue still moves on.
                currentDelegate.bitmapLoaded(bitmap);
                currentDecodingTask = null;
                nextFile();
            }
        });

    }

    /**
     * A null file or null delegate is dropped silently; the same file added twice is decoded
     * twice.
     */
    public void add(File aFile, BitmapLoadingInterface aDelegate) {
        if (aFile == null) {
            return;
        }
        if (aDelegate == null) {
            return;
        }
        fileList.add(aFile);
        delegates.add(aDelegate);
        nextFile();
    }

    public void cancel(File aFile) {
        if (aFile == null) {
            return;
        }
        if ((currentDecodingTask != null) && (currentDecodingTask.getFile().equals(aFile))) {
            // A cancelled AsyncTask skips onPostExecute, so the delegate of the cancelled file is
            // never called, and the next queued file starts right away.
            currentDecodingTask.cancel(true);
            currentDecodingTask = null;
            nextFile();
        } else {
            // Only the first queued entry for the file is removed; duplicates stay.
            for (int i=0; i < fileList.size(); ++i) {
                if (fileList.get(i).equals(aFile)) {
                    fileList.remove(i);
                    delegates.remove(i);
                    break;
                }
            }
        }
    }

    private class DecodeTask extends AsyncTask<File, Integer, Bitmap> {
        private File decodingFile;
        private BitmapLoadingInterface delegate;

        public DecodeTask() {
            super();
        }

        public void start(File aFile, BitmapLoadingInterface aDelegate) {
            decodingFile = aFile;
            delegate = aDelegate;
            execute(decodingFile);
        }

        public File getFile() {
            return  decodingFile;
        }

        @Override
        protected Bitmap doInBackground(File... params) {
            Bitmap b = null;
            try {
                // Any exception while decoding is swallowed and gives null, so the delegate sees a
                // decode failure as a null bitmap.
                b = BitmapFactory.decodeFile(params[0].getAbsolutePath());
            } catch (Exception exception) {}
            // A task cancelled during decoding discards the result.
            if (this.isCancelled()) {
                System.gc(); // for clearing bitmap memory
                return null;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Runs on the main thread, where nextFile's wrapper delegate frees the slot and starts
            // the next file.
            delegate.bitmapLoaded(result);
        }
    }

    public interface BitmapLoadingInterface {
        void bitmapLoaded(Bitmap bitmap);
    }
}
