/*
 * Connects decoder threads to the UI thread. onFrame records the upright frame size under
 * frameSizeLock and passes the frame to the current SurfaceEglRenderer, and a change of size is
 * posted to the main thread to resize the Surface buffer and measure again. init and release swap
 * the renderer and EGL context through volatile fields, so a frame thread sees the change without
 * a lock. onMeasure and updateSurfaceSize read the frame size under the same lock.
 */
package com.zaldania.aeryonconnect.views.surfaceview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceEglRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * SurfaceView that shows WebRTC video: frames go to the EGL renderer given to init, and the view
 * sizes itself to the frame's aspect ratio. Local players draw on its Surface directly.
 */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {

    /**
     * Guards frameWidth and frameHeight, which the frame thread writes and the main thread reads.
     */
    private final Object frameSizeLock = new Object();
    // Size of the upright frame; 0 until the first frame or resolution is known.
    private int frameWidth;
    private int frameHeight;

    /**
     * Null until setScalingType is called; while null, onMeasure keeps the full size offered.
     */
    private RendererCommon.ScalingType scalingType;
    private boolean enableFixedSize;
    private volatile EglBase.Context eglContext;
    private volatile SurfaceEglRenderer eglRenderer;

    public SurfaceViewRenderer(Context context) {
        this(context, null);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context eglContext, SurfaceEglRenderer eglRenderer) {
        this.eglContext = eglContext;
        this.eglRenderer = eglRenderer;
    }

    /**
     * Frames after this are not drawn until init runs again.
     */
    public void release() {
        eglRenderer = null;
        eglContext = null;
    }

    public EglBase.Context getEglContext() {
        return eglContext;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
        // The new scaling type only affects the next measure, so a layout is requested.
        requestLayout();
    }

    /**
     * When enabled the Surface buffer is the frame size and the hardware scales it to the view;
     * otherwise the buffer follows the view size.
     */
    public void setEnableHardwareScaler(boolean enabled) {
        enableFixedSize = enabled;
        // Applies at once with the known frame size; before any frame arrives it falls back to the
        // layout size.
        updateSurfaceSize();
    }

    /**
     * May be called from any thread. A rotation of 90 or 270 swaps width and height. The layout is
     * updated on the main thread, only when the size changes.
     */
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        // For example, 1280x720 with rotation 90 becomes 720x1280.
        int width = (rotation % 180 == 0) ? videoWidth : videoHeight;
        int height = (rotation % 180 == 0) ? videoHeight : videoWidth;
        synchronized (frameSizeLock) {
            // Repeated frames of the same size return here, so the main thread is posted to only
            // when the size really changes.
            if (width == frameWidth && height == frameHeight) {
                return;
            }
            frameWidth = width;
            frameHeight = height;
        }
        // SurfaceHolder sizing and layout requests must run on the UI thread, so they are posted
        // from whatever thread called.
        post(() -> {
            updateSurfaceSize();
            requestLayout();
        });
    }

    /**
     * Called on the decoder's thread for every frame.
     */
    @Override
    public void onFrame(VideoFrame frame) {
        // Rotated sizes are already upright, so rotation 0 is passed to avoid swapping them a
        // second time.
        onFrameResolutionChanged(frame.getRotatedWidth(), frame.getRotatedHeight(), 0);
        // Copied to a local so that a concurrent release cannot null the field between the check
        // and the call.
        SurfaceEglRenderer renderer = eglRenderer;
        if (renderer != null) {
            renderer.onFrame(frame);
        }
    }

    private void updateSurfaceSize() {
        synchronized (frameSizeLock) {
            if (enableFixedSize && frameWidth != 0 && frameHeight != 0) {
                getHolder().setFixedSize(frameWidth, frameHeight);
            } else {
                getHolder().setSizeFromLayout();
            }
        }
    }

    /**
     * SCALE_ASPECT_FIT: the largest size with the frame's aspect ratio inside the space offered.
     * Before the frame size is known the view takes all of it.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        synchronized (frameSizeLock) {
            if (scalingType == RendererCommon.ScalingType.SCALE_ASPECT_FIT && frameWidth != 0 && frameHeight != 0) {
                // Compares the aspect ratios by cross multiplying in long to avoid int overflow;
                // if the space is wider than the frame, the width shrinks, otherwise the height
                // does.
                if ((long) width * frameHeight > (long) height * frameWidth) {
                    // Example: 1000x500 offered for a 1280x720 frame gives 1000*720 > 500*1280, so
                    // the width becomes 500*1280/720 = 888.
                    width = height * frameWidth / frameHeight;
                } else {
                    height = width * frameHeight / frameWidth;
                }
            }
        }
        setMeasuredDimension(width, height);
    }
}
