/*
 * Stand-in for BGAQRCode's scanning view (cn.bingoogolapple.qrcode), which no registry serves.
 * Camera scanning can't run here: the view is a plain view that keeps its delegate and its camera,
 * spot and flashlight state, and draws nothing. A test feeds a decoded result with
 * feedDecodedResult(text): it reaches the delegate's onScanQRCodeSuccess only while the camera is
 * started and spotting is on (startSpot/startSpotAndShowRect, until stopSpot/stopCamera), as a
 * scan would.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private final ScanBoxView scanBoxView;
    private Delegate delegate;
    private boolean cameraStarted;
    private boolean spotting;
    private boolean flashlightOn;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scanBoxView = new ScanBoxView(context);
        scanBoxView.setVisibility(View.GONE);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    /**
     * Only sets a flag here; the library's startCamera opens the device camera for the preview.
     */
    public void startCamera() {
        cameraStarted = true;
    }

    public void stopCamera() {
        stopSpot();
        scanBoxView.setVisibility(View.GONE);
        closeFlashlight();
        cameraStarted = false;
    }

    public void startSpot() {
        spotting = true;
    }

    public void startSpotAndShowRect() {
        startSpot();
        scanBoxView.setVisibility(View.VISIBLE);
    }

    public void stopSpot() {
        spotting = false;
    }

    /**
     * Only a flag here; the library turns on the camera's flashlight.
     */
    public void openFlashlight() {
        flashlightOn = true;
    }

    public void closeFlashlight() {
        flashlightOn = false;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /** For tests: a code the camera "decoded"; delivered to the delegate if spotting is on. */
    public boolean feedDecodedResult(String result) {
        if (delegate == null || !cameraStarted || !spotting) {
            return false;
        }
        delegate.onScanQRCodeSuccess(result);
        return true;
    }
}
