// Stand-in for the QR code scanner library (not served by any registry): the scanner. The camera
// is a device: preview frames come from android.hardware.Camera and are decoded with zxing core.
// As in the library's default scan mode, a decode stops the preview until startPreview is called.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class CodeScanner implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /** Every format zxing decodes. */
    public static final List<BarcodeFormat> ALL_FORMATS = Collections.unmodifiableList(Arrays.asList(BarcodeFormat.values()));

    public Camera camera;

    private final CodeScannerView view;
    private final MultiFormatReader reader = new MultiFormatReader();
    private AutoFocusMode autoFocusMode = AutoFocusMode.SAFE;
    private boolean autoFocusEnabled = true;
    private long autoFocusInterval = 2000L;
    private long nextAutoFocus;
    private DecodeCallback callback;

    public CodeScanner(Context context, CodeScannerView view) {
        this.view = view;
        setFormats(ALL_FORMATS);
    }

    public void setFormats(List<BarcodeFormat> formats) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        reader.setHints(hints);
    }

    public void setAutoFocusEnabled(boolean autoFocusEnabled) {
        this.autoFocusEnabled = autoFocusEnabled;
    }

    public void setAutoFocusMode(AutoFocusMode autoFocusMode) {
        this.autoFocusMode = autoFocusMode;
    }

    /** Time in ms between focus requests in SAFE mode. */
    public void setAutoFocusInterval(long autoFocusInterval) {
        this.autoFocusInterval = autoFocusInterval;
    }

    public void setDecodeCallback(DecodeCallback callback) {
        this.callback = callback;
    }

    /** Opens the camera, or restarts its stopped preview; the preview shows once the view's surface exists. */
    public void startPreview() {
        if (camera != null) {
            camera.setPreviewCallback(this);
            camera.startPreview();
            return;
        }
        camera = Camera.open();
        if (camera == null) {
            return;
        }
        SurfaceHolder holder = view.getHolder();
        holder.addCallback(this);
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            surfaceCreated(holder);
        }
    }

    /** Stops the preview and releases the camera. */
    public void releaseResources() {
        view.getHolder().removeCallback(this);
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (java.io.IOException e) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        String focusMode = autoFocusMode == AutoFocusMode.CONTINUOUS
                ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : Camera.Parameters.FOCUS_MODE_AUTO;
        if (autoFocusEnabled && focusModes != null && focusModes.contains(focusMode)) {
            parameters.setFocusMode(focusMode);
            camera.setParameters(parameters);
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    /**
     * Decoding runs here, on the thread that delivers preview frames, so the DecodeCallback is
     * called on that same thread; the real library hands each frame to its own decoder thread and
     * calls the callback from there.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        if (autoFocusEnabled && autoFocusMode == AutoFocusMode.SAFE
                && Camera.Parameters.FOCUS_MODE_AUTO.equals(parameters.getFocusMode())
                && System.currentTimeMillis() >= nextAutoFocus) {
            nextAutoFocus = System.currentTimeMillis() + autoFocusInterval;
            camera.autoFocus(null);
        }
        if (callback == null) {
            return;
        }
        Camera.Size size = parameters.getPreviewSize();
        // The whole preview frame is decoded here, while the real library decodes only the part of
        // the frame under the view's frame rectangle.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return;
        } finally {
            reader.reset();
        }
        camera.setPreviewCallback(null);
        camera.stopPreview();
        callback.onDecoded(result);
    }
}
