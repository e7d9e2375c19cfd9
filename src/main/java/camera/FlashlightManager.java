/*
 * A lazily created singleton that caches a CameraManager and the id of a camera with a flash unit
 * across calls. switchFlashlight fills both on first use and records the torch state. release
 * switches the torch off only if this class turned it on, then drops the cache, so the next switch
 * looks everything up again. Below API 23 neither method touches the torch.
 */
package camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

/**
 * Switches the camera torch through CameraManager.setTorchMode. One instance for the app; the
 * torch is on the first camera that has a flash unit. release() turns it off.
 */
public class FlashlightManager {
    private static FlashlightManager instance;

    private CameraManager cameraManager;
    private String cameraId;
    private boolean torchOn = false;

    private FlashlightManager() {
    }

    public static synchronized FlashlightManager getInstance() {
        if (instance == null) {
            instance = new FlashlightManager();
        }
        return instance;
    }

    public void switchFlashlight(Context context, boolean on) {
        // setTorchMode exists from API 23 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (cameraManager == null) {
            // The application context is used, so the singleton keeps no Activity reachable.
            cameraManager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
        }
        try {
            if (cameraId == null) {
                cameraId = findFlashCamera();
            }
            // No camera has a flash unit: nothing changes, and the search runs again on the next
            // call.
            if (cameraId == null) {
                return;
            }
            cameraManager.setTorchMode(cameraId, on);
            // Recorded only after setTorchMode succeeds, so release() knows whether there is
            // anything to turn off.
            torchOn = on;
        } catch (CameraAccessException e) {
            // The camera is in use or unavailable: the torch stays as it was.
        }
    }

    public void release() {
        if (torchOn && cameraManager != null && cameraId != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                cameraManager.setTorchMode(cameraId, false);
            } catch (CameraAccessException e) {
                // Nothing to release if the camera cannot be reached.
            }
        }
        torchOn = false;
        cameraManager = null;
        cameraId = null;
    }

    private String findFlashCamera() throws CameraAccessException {
        for (String id : cameraManager.getCameraIdList()) {
            Boolean hasFlash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            // FLASH_INFO_AVAILABLE can be null; equals treats that as no flash.
            if (Boolean.TRUE.equals(hasFlash)) {
                return id;
            }
        }
        return null;
    }
}
