/*
 * Shows one gallery image in a zoomable view: the image file is fetched through a FilePicker and
 * then decoded through the shared BitmapLoadingQueue. Each onResume rebinds the views, shows the
 * progress bar, drops any held bitmap and starts a fresh load. The decode callback stores the
 * bitmap and applies it with resetMatrix. The fragment observes the host activity's fullscreen
 * notifier from onActivityCreated until onDestroy, and every notification re-applies the display.
 * onStop and onDestroy cancel any pending fetch or decode. A single tap hides the image and
 * toggles fullscreen, then shows the image again half a second later.
 */
package com.draberel.basegallery.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.draberel.basegallery.ImagesViewActivity;
import com.draberel.basegallery.R;
import com.draberel.basegallery.config;
import com.draberel.basegallery.entries.Image;
import com.draberel.common.BitmapLoadingQueue;
import com.draberel.common.FilePicker;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class ImageViewFragment extends Fragment implements Observer {

    /**
     * Set by setImage before the page loads; startLoadingImage does nothing while it is null.
     */
    private Image image;

    /**
     * The host activity, assigned in onActivityCreated; the tap handler and onDestroy depend on it
     * being set by then.
     */
    ImagesViewActivity holder;

    private ImageViewTouch imageView;
    private ProgressBar progressBar;
    /**
     * Non-null while a fetch or decode is in flight, which keeps startLoadingImage from starting a
     * second one; cleared by the decode callback or by stopLoading.
     */
    private FilePicker filePicker;
    /**
     * The last picked file, kept so stopLoading can remove its decode from the queue whether it is
     * still waiting or already running.
     */
    private File bitmapFile;

    /**
     * Null means not loaded yet or failed to decode; resetMatrix then shows the download_failed
     * drawable instead.
     */
    private Bitmap bitmap;


    private void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void startLoadingImage() {
        if (filePicker != null) {
            return;
        }
        if (image == null) {
            return;
        }
        // A bitmap already in memory is shown again without a new fetch; onResume clears it first,
        // so this path serves other callers.
        if (bitmap != null) {
            resetMatrix();
            hideProgressBar();
            return;
        }
        filePicker = new FilePicker(image.getImagePath(), config.sharedConfig().getImagesServerURL(), getActivity());
        filePicker.pickFile(new FilePicker.FilePickerDelegate() {
            @Override
            public void filePicked(File file) {
                bitmapFile = file;
                BitmapLoadingQueue.instance().add(bitmapFile, new BitmapLoadingQueue.BitmapLoadingInterface() {
                    @Override
                    public void bitmapLoaded(Bitmap b) {
                        // b is null when the file did not decode, so resetMatrix falls back to the
                        // failure drawable.
                        bitmap = b;
                        hideProgressBar();
                        resetMatrix();
                        // Clearing the guard lets a later startLoadingImage run again.
                        filePicker = null;
                    }
                });
            }
        });
    }

    private Matrix calcFullScreenMatrix(Bitmap bitmap, ImageViewTouch imageView) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int outputWidth = imageView.getWidth();
        int outputHeight = imageView.getHeight();
        float scale;
        float imageHW = ((float)bitmapHeight) / ((float)bitmapWidth);
        float outHW = ((float)outputHeight) / ((float)outputWidth);
        if (imageHW < outHW) {
            scale = ((float)outputWidth) / ((float)bitmapWidth);
        } else {
            scale = ((float)outputHeight) / ((float)bitmapHeight);
        }
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        return m;
    }

    /**
     * Rebinds the progress bar and image view from an inflated layout; it is called from
     * onCreateView and again from onResume with getView().
     */
    private void resetView(View v) {
        progressBar = v.findViewById(R.id.progressbar_image_loading);

        imageView = v.findViewById(R.id.image_view);
        imageView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                // The image is hidden while the activity switches modes and the view changes size,
                // then shown after the delayed notification has re-applied the display.
                imageView.setVisibility(View.GONE);
                holder.toggleFullscreen();
                // The Handler is created on the UI thread, so the runnable runs there 500 ms
                // later.
                final Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.fullscreenNotifer.sendNotification();
                        // The page may have been destroyed meanwhile, clearing its view.
                        if (imageView != null)
                            imageView.setVisibility(View.VISIBLE);
                    }
                }, 500);
            }
        });
    }

    public void setImage(Image anImage) {
        image = anImage;
    }

    public void resetMatrix() {
        if (imageView == null) {
            return;
        }
        if (bitmap != null) {
            // An identity matrix with a zoom range of 1 to 4 drops any pan or zoom the user
            // applied.
            imageView.setImageBitmap(bitmap, new Matrix(), 1, 4);
            imageView.setScaleEnabled(true);
        } else {
            imageView.setImageResource(R.drawable.download_failed);
            imageView.setScaleEnabled(false);
        }
        // FIT_TO_SCREEN makes the view scale the image to its bounds, whichever branch above ran.
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A page swiped out of view is reset, so it comes back unzoomed.
        if (isVisibleToUser == false) {
            resetMatrix();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with no parent.
        View v = inflater.inflate(R.layout.fragment_image_view, null);

        resetView(v);

        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The host must be an ImagesViewActivity, otherwise this cast throws.
        holder = (ImagesViewActivity) getActivity();
        holder.fullscreenNotifer.addObserver(this);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onDestroy() {
        stopLoading();

        imageView = null;

        if (bitmap != null) {
            bitmap = null;
        }
        // Unregistering stops the notifier from calling update on a destroyed page.
        holder.fullscreenNotifer.deleteObserver(this);

        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object o) {
        // Runs on each fullscreen notification so the image refits the resized view.
        resetMatrix();
    }

    @Override
    public void onStop() {
        stopLoading();

        super.onStop();
    }

    private void stopLoading() {
        if (filePicker != null) {
            filePicker.cancel();
            filePicker = null;
        }
        // The queue ignores a null file, so this is harmless before any file was picked.
        BitmapLoadingQueue.instance().cancel(bitmapFile);
    }

    @Override
    public void onResume() {
        super.onResume();

        resetView(getView());
        showProgressBar();
        // Dropping the bitmap makes every resume reload the image from scratch.
        if (bitmap != null) bitmap = null;
        // The old image is cleared so only the progress bar shows while the new load runs.
        imageView.setImageBitmap(null);
        startLoadingImage();
    }
}
