// Stand-in for the QR code scanner library (not served by any registry): the scanner. The camera
// is a device: preview frames come from android.hardware.Camera and are decoded with zxing core.
package c.b.a.a;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.budiyev.android.codescanner.CodeScannerView;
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

public class b_2 implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /** Every format zxing decodes. */
    public static final List<BarcodeFormat> K = Collections.unmodifiableList(Arrays.asList(BarcodeFormat.values()));

    /** Delay in ms after a decode in SAFE mode. */
    public long y = 2000L;
    public Camera camera;

    private final CodeScannerView view;
    private final MultiFormatReader reader = new MultiFormatReader();
    private a_2 mode = a_2.SAFE;
    private boolean autoFocus;
    private d_2 callback;
    private long pausedUntil;

    public b_2(Context context, CodeScannerView view) {
        this.view = view;
        j(K);
    }

    /** Formats to decode. */
    public void j(List<BarcodeFormat> formats) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        reader.setHints(hints);
    }

    public void e(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public void g(a_2 mode) {
        this.mode = mode;
    }

    public void h(d_2 callback) {
        this.callback = callback;
    }

    /** Opens the camera; the preview starts once the view's surface exists. */
    public void k() {
        if (camera != null) {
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
    public void b() {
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
        if (autoFocus && focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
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

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (callback == null || System.currentTimeMillis() < pausedUntil) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return;
        } finally {
            reader.reset();
        }
        if (mode == a_2.SAFE) {
            pausedUntil = System.currentTimeMillis() + y;
        }
        callback.a(result);
    }
}
