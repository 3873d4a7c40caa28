/*
 * Opens a camera when the view's drawing surface is created, shows its preview there and releases
 * it when the surface is destroyed. The public camera field is null before the surface exists and
 * after it goes, so anything that uses it must check for null first.
 */
package com.veltedor.MyAppUI.CameraAndImageSelection;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The live preview of the front camera (the back one when there is none), open while the view is
 * on screen; CaptureFaceActivity takes the picture through camera.
 */
public class CaptureFaceOverlayView extends SurfaceView implements SurfaceHolder.Callback {
    public Camera camera;

    public CaptureFaceOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Stays 0, the first camera, when no camera faces front; with several front cameras the
        // last one found wins.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
            }
        }
        camera = Camera.open(cameraId);
        // Turns the preview image a quarter turn clockwise.
        camera.setDisplayOrientation(90);
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // On failure no preview starts, but camera stays set, so surfaceDestroyed still
            // releases it.
            return;
        }
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Null after an earlier release, so a second destroy does nothing.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
