/*
 * Tracks whether Google Play Games video recording is possible and whether it is running, and
 * tells Unity when that changes. The activity passes in the camera service and the result of the
 * recording overlay. The front camera's availability callbacks and the overlay result both set
 * frontCamInUse, which isRecording reports. A Play Games client is read by reflection from the
 * plugin's GameHelper, so setPlayGamesServicePlugin must run before getGoogleApiClient or
 * isAndroidVideoRecordingAvailable.
 */
package com.renlera.androidextensions;

import android.app.Activity;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.prime31.GameHelper;
import com.prime31.PlayGameServicesPlugin;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

public class AndroidVideoHelper extends CameraManager.AvailabilityCallback {

    public static final int REQUEST_CODE_GOOGLE_PLAY_VIDEO = 777;
    public static final int MIN_VERSION_SDK = 21;

    private static AndroidVideoHelper _instance = null;
    private static String TAG = "AndroidVideoHelper";
    private CameraManager manager;
    private String frontCameraId;
    private PlayGameServicesPlugin playGamesServicesPlugin;
    /**
     * Shared recording flag: true after RESULT_OK from the overlay or when the front camera
     * becomes unavailable, and false after any other result or when that camera becomes available
     * again.
     */
    private boolean frontCamInUse = false;

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static AndroidVideoHelper instance() {
        return _instance == null ?
                _instance = new AndroidVideoHelper() : _instance;
    }

    /**
     * Video recording needs API 21 or higher and a connected Google Play Games client.
     */
    public boolean isAndroidVideoRecordingAvailable() {
        if (Build.VERSION.SDK_INT >= MIN_VERSION_SDK) {
            GoogleApiClient apiClient = getGoogleApiClient();
            if (apiClient != null) {
                return apiClient.isConnected();
            }
        }
        return false;
    }

    /**
     * Any result other than RESULT_OK, including RESULT_CANCELED, clears the flag; Unity is told
     * either way.
     */
    public void setLastResultCode(int lastResultCode) {
        frontCamInUse = lastResultCode == Activity.RESULT_OK;
        triggerUnityUpdate();
    }


    public boolean isRecording() {
        return frontCamInUse;
    }

    /**
     * With a null handler the callbacks run on the calling thread's looper. The front camera id is
     * looked up after registering, and until it is found the callbacks ignore every camera.
     */
    public void setCameraManager(CameraManager manager) {
        this.manager = manager;
        manager.registerAvailabilityCallback(this, null);
        frontCameraId = getFrontCameraId();
    }

    private void triggerUnityUpdate() {
        // Calls the checkIfVideoKitIsRunning handler on the Unity object named "Replay Kit" with
        // an empty argument.
        UnityPlayer.UnitySendMessage("Replay Kit", "checkIfVideoKitIsRunning", "");
    }


    @Override
    public void onCameraAvailable(String cameraId) {
        Log.i(TAG, "Camera %s is now available "+cameraId);
        if(frontCameraId != null && frontCameraId.equals(cameraId)) {
            frontCamInUse = false;
            triggerUnityUpdate();
        }
    }

    @Override
    public void onCameraUnavailable(String cameraId) {
        Log.i(TAG, "Camera %s is now unavailable "+cameraId);
        if(frontCameraId != null && frontCameraId.equals(cameraId)) {
            frontCamInUse = true;
            triggerUnityUpdate();
        }
    }

    /**
     * Reads GameHelper's private mGoogleApiClient from the plugin's helper; a missing field or
     * denied access is printed and null is returned.
     */
    public GoogleApiClient getGoogleApiClient() {
        GoogleApiClient client = null;

        try {
            Field field = GameHelper.class.getDeclaredField("mGoogleApiClient");
            field.setAccessible(true);
            client = (GoogleApiClient) field.get(playGamesServicesPlugin.helper);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return client;
    }



    public void setPlayGamesServicePlugin(PlayGameServicesPlugin playGamesServicesPlugin) {
        Log.i(TAG, "PlayGamesServicesPlugin has been set");
        this.playGamesServicesPlugin = playGamesServicesPlugin;
    }


    /**
     * Returns the first camera whose LENS_FACING is front, or null. If the id list cannot be read,
     * the loop runs over an empty array, and a camera whose characteristics throw is skipped.
     */
    private String getFrontCameraId(){
        Log.i(TAG, "getFrontCameraId");
        String[] camIds = {};
        try {
            camIds = manager.getCameraIdList();
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
        for (String camId : camIds) {
            try {
                CameraCharacteristics characteristics
                        = manager.getCameraCharacteristics(camId);
                int lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if(lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                    Log.i(TAG, "found camera id " + camId);
                    return camId;
                }
            } catch (Exception e) {
                Log.i(TAG, e.toString());
            }

        }

        return null;
    }

}
