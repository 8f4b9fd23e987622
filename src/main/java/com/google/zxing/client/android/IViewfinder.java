/*
 * Viewfinder contract: redraw, record a possible result point, receive the CameraManager and set
 * visibility.
 */
package com.google.zxing.client.android;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.camera.CameraManager;

public interface IViewfinder {
    void drawViewfinder();

    void addPossibleResultPoint(ResultPoint point);

    void setCameraManager(CameraManager cameraManager);

    void setVisibility(int visibility);
}
