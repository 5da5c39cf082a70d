/*
 * Shows one image full-screen, taking what to show from the container left in ImageViewState and
 * closing at once when there is none. A local thumbnail, if there is one, is drawn by Glide under
 * a downloading label while the full image loads. The full image comes from the view model's local
 * file when it has one, otherwise from its download URI, whose progress reports reach the bar
 * through a Handler made on the main thread. When the BigImageView load succeeds, sharing is
 * enabled, the overlay slides away and the view model is told the full image was fetched. On
 * failure a snackbar with a retry action is posted on the view event bus, and onDestroy drops the
 * progress registration made for the URI.
 */
package com.zaldania.aeryonconnect.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zaldania.aeryonconnect.GlideProgressSupport;
import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.utils.ShareUtil;
import com.zaldania.aeryonconnect.views.events.SnackBarEvent;
import com.zaldania.aeryonconnect.views.events.ViewEventBus;
import com.bumptech.glide.Glide;
import com.github.piasy.biv.loader.ImageLoader;
import com.github.piasy.biv.view.BigImageView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;

public class ImageActivity extends BaseActivity {

    private static final String LOG_TAG = "SqVw-ImageActivity";
    /**
     * Length in milliseconds of each slide-and-fade animation that hides the download overlay; the
     * container, the bar and the cancel text all use it.
     */
    private static final int ANIMATION_DURATION_MS = 300;

    private ImageContainer mImgContainer;
    private BigImageView mBigImageView;
    private ImageView mImgThumbnailView;
    private TextView mTxtDownloading;
    private TextView mTxtCancel;
    private ProgressBar mProgressBar;
    private View mProgressBarContainer;
    /**
     * Set only when the full image must be downloaded; tryDownloadImage does nothing while it is
     * null, and onDestroy uses the same string form as the key to forget the progress listener.
     */
    private Uri mDownloadFullUri;

    private Handler mMainHandler;
    /**
     * Decided in onCreate by whether the view model had a thumbnail file; onStart reads it so the
     * thumbnail and label are revealed only when there is something to show.
     */
    private boolean mThumbnailExist = false;
    /**
     * Last progress value accepted from the download listener, 0 to 100, kept in a field so the
     * posted runnable can read it.
     */
    private int mProgress = 0;
    /**
     * Kept apart from the menu item because the image may finish loading before the options menu
     * exists; onCreateOptionsMenu applies it then.
     */
    private boolean mShareImgEnabled;
    private MenuItem mMenuItemShareImage;

    /**
     * Used as the snackbar action after a failed load, so a retry registers progress again and
     * asks BigImageView to load the same URI.
     */
    private View.OnClickListener mOnRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            tryDownloadImage();
        }
    };

    /**
     * Posted to the main handler for each accepted progress report; it copies the bar field to a
     * local and skips the update while the bar is not bound.
     */
    private Runnable mUpdateProgressBar = () -> {
        ProgressBar progressBar = mProgressBar;
        if (progressBar != null) {
            progressBar.setProgress(mProgress);
        }
    };

    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, ImageActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle bundle) {

        // Layout ids are recorded before super.onCreate, the same order InfoActivity and
        // LoginActivity use.
        setLayoutIds(R.layout.activity_image, R.id.rootLayoutImageActivity);
        super.onCreate(bundle);

        final Toolbar toolbar = findViewById(R.id.toolbarImageActivity);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The container is a static handed over by whoever opened this screen; without it there is
        // no view model to load from, so the activity closes before any view is looked up.
        mImgContainer = ImageViewState.get();
        if (mImgContainer == null) {
            // Nothing to display
            finish();
            return;
        }
        mBigImageView = findViewById(R.id.imgView);
        mImgThumbnailView = findViewById(R.id.imgThumbnail);
        mProgressBarContainer = findViewById(R.id.bgProgressBar);
        mProgressBar = findViewById(R.id.progressBar);
        mTxtDownloading = findViewById(R.id.txtDownloading);
        mTxtCancel = findViewById(R.id.txtBtnCancel);
        // Cancelling stops the BigImageView load, shows a toast and closes the screen rather than
        // leaving the overlay up.
        mTxtCancel.setOnClickListener((view) -> {
            BigImageView bigImageView = mBigImageView;
            if (bigImageView != null) {
                bigImageView.cancel();
            }
            Toast.makeText(getApplicationContext(), R.string.toast_canceled, Toast.LENGTH_SHORT).show();
            finish();
        });

        // Created on the thread running onCreate, so updates posted through it touch the progress
        // bar on the main thread whatever thread reports progress.
        mMainHandler = new Handler();
        mBigImageView.setImageLoaderCallback(new ImageLoader.Callback() {

            @Override
            public void onCacheHit(int imageType, File image) {
            }

            @Override
            public void onCacheMiss(int imageType, File image) {
            }

            // When a load starts, the thumbnail and its downloading label are shown only if a
            // thumbnail was loaded.
            @Override
            public void onStart() {
                if (mThumbnailExist) {
                    setImgThumbnailVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFinish() {
            }

            // Enables sharing and hides the overlay first, then marks the full image as fetched in
            // the view model and passes it the resulting file.
            @Override
            public void onSuccess(File image) {
                onFullImageAvailable();
                mImgContainer.vm.setFullImageFetched(true);
                Log.i(LOG_TAG, "onSuccess: " + image);
                mImgContainer.vm.fromCache(image, false);

            }

            // Builds an indefinite snackbar whose retry action calls tryDownloadImage, posts it on
            // the shared event bus, then hides the thumbnail and label.
            @Override
            public void onFail(Exception error) {
                String reason = getApplicationContext().getString(R.string.download_full_image_failed);
                SnackBarEvent event = new SnackBarEvent(reason, Snackbar.LENGTH_INDEFINITE);
                event.actionText = getApplicationContext().getString(R.string.snackbar_action_retry);
                event.actionClickListener = mOnRetryClickListener;

                ViewEventBus.getInstance().post(event);

                setImgThumbnailVisibility(View.GONE);
            }
        });


        // The thumbnail is a local file loaded with Glide into its own view, apart from
        // BigImageView.
        File fileThumb = mImgContainer.vm.getFileThumb();
        if (fileThumb != null) {
            // Load thumbnails through normal means
            Glide.with(this).load(fileThumb).into(mImgThumbnailView);
            mThumbnailExist = true;
        } else {
            mThumbnailExist = false;
        }

        File fileFull = mImgContainer.vm.getFileFull();
        if (fileFull != null) {
            // We have the full image locally so
            // just load it directly.

            hideDownload();
            // hideDownload has already run, so the overlay leaves even if showImage throws; the
            // exception is only logged and the screen stays open.
            try {
                Log.i(LOG_TAG, "Loading: " + fileFull);
                final Uri fileFullUri = Uri.fromFile(fileFull);
                mBigImageView.showImage(fileFullUri);
            } catch (Exception e) {
                Log.w(LOG_TAG, e);
            }
        } else {
            // With no local full file the download URI picks the path: a URI starts a download
            // with progress, while null leaves nothing to load, so the overlay and thumbnail are
            // hidden.
            mDownloadFullUri = mImgContainer.vm.getDownloadUriFull();
            if (mDownloadFullUri != null) {
                tryDownloadImage();
            } else {
                hideDownload();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the registration tryDownloadImage made under the same URI string; none was made
        // when the URI is null.
        if (mDownloadFullUri != null) {
            GlideProgressSupport.forget(mDownloadFullUri.toString());
        }
    }

    /**
     * The menu item may still be null if the options menu is not built yet, in which case the flag
     * alone carries the state.
     */
    private void onFullImageAvailable() {
        mShareImgEnabled = true;
        if (mMenuItemShareImage != null) {
            mMenuItemShareImage.setEnabled(mShareImgEnabled);
        }
        hideDownload();
    }

    /**
     * Sets the bar to 100 before hiding it, so the closing animation shows a full bar even when a
     * local file loaded and no progress was reported.
     */
    private void hideDownload() {
        mProgressBar.setProgress(100);
        setImgThumbnailVisibility(View.GONE);
        hideDownloadProgress();
    }

    /**
     * The listener is registered under the URI string before showImage is called, so progress for
     * this request can reach the bar from the start.
     */
    private void tryDownloadImage() {
        if (mDownloadFullUri != null) {

            GlideProgressSupport.expect(mDownloadFullUri.toString(), new GlideProgressSupport.ProgressListener() {
                @Override
                public void onProgress(int progress) {
                    // Reports outside the range, such as -1 or 130, are ignored and the bar keeps
                    // the last accepted value.
                    if (progress >= 0 && progress <= 100) {
                        mProgress = progress;
                        mMainHandler.post(mUpdateProgressBar);
                    }
                }

                @Override
                public void onDownloadStart() {
                }

                @Override
                public void onDownloadFinish() {
                }
            });
            try {
                Log.i(LOG_TAG, "Loading: " + mDownloadFullUri);
                mBigImageView.showImage(mDownloadFullUri);
            } catch (Exception e) {
                Log.w(LOG_TAG, e);
            }
        }
    }

    private void hideDownloadProgress() {
        // The container's current height is the slide distance, so with a 120 px overlay every
        // view moves down 120 px while fading; each becomes GONE only when its own animation ends.
        final float TYPICAL_HEIGHT = mProgressBarContainer.getHeight();
        mProgressBarContainer.animate()
                .alpha(0.f)
                .translationY(TYPICAL_HEIGHT)
                .setDuration(ANIMATION_DURATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator anim) {
                        super.onAnimationEnd(anim);
                        mProgressBarContainer.setVisibility(View.GONE);
                    }
                })
                .start();
        mProgressBar.animate()
                .alpha(0.f)
                .translationY(TYPICAL_HEIGHT)
                .setDuration(ANIMATION_DURATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator anim) {
                        super.onAnimationEnd(anim);
                        mProgressBar.setVisibility(View.GONE);
                    }
                })
                .start();
        mTxtCancel.animate()
                .alpha(0.f)
                .translationY(TYPICAL_HEIGHT)
                .setDuration(ANIMATION_DURATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator anim) {
                        super.onAnimationEnd(anim);
                        mTxtCancel.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_image, menu);
        mMenuItemShareImage = menu.findItem(R.id.app_bar_menu_item_share);
        // The share item is hidden, and its enabled state comes from mShareImgEnabled, which may
        // already be true if the image loaded before the menu was built.
        mMenuItemShareImage.setVisible(false);
        mMenuItemShareImage.setEnabled(mShareImgEnabled);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            // Shares the file BigImageView is showing at tap time; if there is no file yet, a long
            // toast is shown instead.
            case R.id.app_bar_menu_item_share: {
                Uri shareUri =  null;
                final BigImageView bigImageView = mBigImageView;
                if (bigImageView != null) {
                    File currentImageFile = bigImageView.getCurrentImageFile();
                    if (currentImageFile != null) {
                        shareUri = Uri.fromFile(currentImageFile);
                    }
                }

                if (shareUri != null) {
                    ShareUtil.shareImage(getApplicationContext(), shareUri);
                } else {
                    Toast.makeText(this, getString(R.string.share_image_not_available_to_share_atm), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        }

        // Other items are reported as not handled, without consulting the superclass.
        return false;
    }

    /**
     * The downloading label and the thumbnail always change visibility together.
     */
    private void setImgThumbnailVisibility(int visibility) {
        mTxtDownloading.setVisibility(visibility);
        mImgThumbnailView.setVisibility(visibility);
    }
}
