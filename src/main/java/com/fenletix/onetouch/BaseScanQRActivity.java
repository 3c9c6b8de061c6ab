/*
 * Opens the camera while the screen is in front, feeds its preview frames to a QR reader and hands
 * the first decoded text to dataScanned. onResume starts the camera once the permission is
 * granted, and onPause releases it. The surface callbacks attach the preview display to the camera
 * once both exist, whichever comes second. The scanned flag stops further decoding and keeps the
 * camera from opening again after a result.
 */
package com.fenletix.onetouch;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenletix.android.util.Dialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Shows the camera and decodes its preview frames until a QR code is found.
 */
public abstract class BaseScanQRActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Request code for the camera permission question.
     */
    private static final int REQUEST_CAMERA = 1;

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private boolean scanned = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_qr_activity);
        setTitle(R.string.install_profile);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the permission question the screen resumes again, and the camera starts then.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopCamera();
    }

    private void startCamera() {
        // Keeps the camera from being opened twice or restarted after a code was read.
        if (camera != null || scanned) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewCallback(this);
            // The surface may not exist yet; surfaceCreated attaches it when it does.
            if (surfaceHolder != null) {
                camera.setPreviewDisplay(surfaceHolder);
            }
            camera.startPreview();
        } catch (Exception e) {
            // Releases a camera that opened before the failure; the "" + turns a null message into
            // text.
            stopCamera();
            Dialog.showError(this, R.style.MyAlertDialogStyle, "" + e.getMessage());
        }
    }

    private void stopCamera() {
        if (camera != null) {
            // The callback is cleared first so no frame reaches onPreviewFrame during release;
            // camera is set to null so the next onResume can open it again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (Exception e) {
            Dialog.showError(this, R.style.MyAlertDialogStyle, "" + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (scanned) {
            return;
        }
        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            // Preview bytes are NV21 by default, whose first width × height bytes are the
            // luminance plane this source reads; for 640 × 480 that is the first 307200 bytes. The
            // crop covers the whole frame, and false means no mirroring.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            // decode throws when the frame holds no code, and the catch below absorbs that.
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // Set before stopping so frames already queued return at the top of this method.
            scanned = true;
            stopCamera();
            dataScanned(text);
        } catch (Exception e) {
            // No code in this frame; the next frame is tried.
        }
    }

    public abstract void dataScanned(String data);
}
