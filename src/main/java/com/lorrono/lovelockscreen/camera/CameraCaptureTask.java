package com.lorrono.lovelockscreen.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes one picture with the front camera (camera 0 when there is none) and saves it under the
 * app's external Pictures folder.
 */
public class CameraCaptureTask {

    /**
     * The picture is saved as "yyyyMMdd_HHmmss_SSS.jpg" in folderName inside
     * getExternalFilesDir(DIRECTORY_PICTURES). Failures, such as a busy camera, are only printed.
     */
    public static void capture(final String folderName, final Context context) {
        Camera camera = null;
        try {
            int cameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }
            camera = Camera.open(cameraId);
            // A picture needs a running preview; an unshown texture stands in for a surface.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            final Camera openedCamera = camera;
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    try {
                        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), folderName);
                        dir.mkdirs();
                        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".jpg";
                        FileOutputStream out = new FileOutputStream(new File(dir, name));
                        try {
                            out.write(data);
                        } finally {
                            out.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        openedCamera.release();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (camera != null) {
                camera.release();
            }
        }
    }
}
