package com.renlenix.spotbroslib.video.camera;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.Surface;
import android.view.TextureView;

import java.util.List;

/**
 * Camera helpers of the video call preview.
 */
@SuppressWarnings("deprecation")
public class CameraHelper {

    /** The front camera, or the default one when there is none. */
    public static Camera open() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return Camera.open(i);
            }
        }
        return Camera.open();
    }

    /**
     * The size, among the video sizes (or the preview sizes when the camera lists no video size)
     * that are also preview sizes, closest in aspect ratio and then in height to w x h.
     */
    public static Camera.Size getOptimalSize(List<Camera.Size> videoSizes, List<Camera.Size> previewSizes, int w, int h) {
        final double aspectTolerance = 0.1;
        List<Camera.Size> candidates = videoSizes != null ? videoSizes : previewSizes;
        if (candidates == null || h == 0) {
            return null;
        }
        double targetRatio = (double) w / h;
        Camera.Size optimal = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : candidates) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > aspectTolerance || !previewSizes.contains(size)) {
                continue;
            }
            if (Math.abs(size.height - h) < minDiff) {
                optimal = size;
                minDiff = Math.abs(size.height - h);
            }
        }
        if (optimal == null) {
            for (Camera.Size size : candidates) {
                if (previewSizes.contains(size) && Math.abs(size.height - h) < minDiff) {
                    optimal = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        return optimal;
    }

    /** Rotates the preview of a w x h TextureView to match the display rotation. */
    public static void configureTransform(Activity activity, TextureView textureView, int w, int h) {
        if (textureView == null || activity == null) {
            return;
        }
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, w, h);
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            RectF bufferRect = new RectF(0, 0, h, w);
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max((float) h / w, (float) w / h);
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else if (rotation == Surface.ROTATION_180) {
            matrix.postRotate(180, centerX, centerY);
        }
        textureView.setTransform(matrix);
    }
}
